// Stand-in for the Alipay SDK callback (its minified class) that gets a token after an error.
package T2;

public interface ErrorCallback {
    void onError(String token);
}
