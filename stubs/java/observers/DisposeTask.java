// Stand-in for RxJava's DisposeTask internals (rxjava; R8-named in the app): the disposable that
// the task disposes when run.
package observers;

public final class DisposeTask {
    public final Object disposable;

    public DisposeTask(Object disposable) {
        this.disposable = disposable;
    }
}
