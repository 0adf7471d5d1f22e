// Stand-in for the Alipay SDK's loading-dialog callback (its minified name is lost): the one member
// the app's SwitchDispatcher implements.
package loading;

public interface DismissCallback {
    void dismiss();
}
