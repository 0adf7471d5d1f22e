// Stand-in for the Alipay SDK's local web-pay package info (R8-minified as B2.e_2; the SDK is not
// served): the package's download URL and the SHA-256 its zip must have.
package B2;

public class e_2 {
    /** Download URL of the package zip. */
    public String a;
    /** Expected SHA-256 of the zip, in hex. */
    public String b;

    public e_2(String url, String sha256) {
        this.a = url;
        this.b = sha256;
    }
}
