// Stand-in for a play-services-tasks listener holder (its minified class): the listener a task
// result is handed to, and the lock it is handed under.
package app.dispatch2;

public class CallbackHolder {
    public final Object lock = new Object();
    public Object listener;

    public CallbackHolder(Object listener) {
        this.listener = listener;
    }
}
