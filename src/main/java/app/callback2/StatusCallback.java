/*
 * Declares two callbacks: onEvent takes an event, a code and a message, and onFinish takes no
 * arguments.
 */
package app.callback2;

public interface StatusCallback {
    public void onEvent(String event, String code, String message);

    public void onFinish();
}
