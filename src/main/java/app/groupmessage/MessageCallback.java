/*
 * Told by ChatSyncTask mode 0 whether a group's new messages were stored.
 */
package app.groupmessage;

public interface MessageCallback {
    void onFailed();

    void onLoaded();
}
