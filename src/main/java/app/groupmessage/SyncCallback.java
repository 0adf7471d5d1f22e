/*
 * Told by ChatSyncTask's full sync whether users and groups were saved.
 */
package app.groupmessage;

public interface SyncCallback {
    void onSyncFailed();

    void onSynced();
}
