// Stand-in for an RxJava internal disposable (rxjava; R8-named in the app): something to dispose.
package disposables;

public interface DisposableHandle {
    void dispose();
}
