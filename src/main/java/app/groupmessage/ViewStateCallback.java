/*
 * Pair of argument-free callbacks for a hidden and a shown event.
 */
package app.groupmessage;

public interface ViewStateCallback {
    void onHidden();

    void onShown();
}
