/*
 * Callbacks telling whether a list update failed or finished.
 */
package app.groupmessage;

public interface ListUpdateCallback {
    void onFailed();

    void onUpdated();
}
