/*
 * Called by ChatSyncTask mode 1 with whether the deletion was saved.
 */
package app.groupmessage;

public interface DeleteCallback {
    void onDeleteFailed();

    void onDeleted();
}
