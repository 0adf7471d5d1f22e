// Stand-in for the Alipay SDK object (its minified class) that holds the current error record.
package T2;

public class ErrorHolder {
    public Object record;

    public ErrorHolder(Object record) {
        this.record = record;
    }
}
