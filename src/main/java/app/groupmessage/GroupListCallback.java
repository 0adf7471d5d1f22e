package app.groupmessage;

/**
 * Reports success or failure of a group list update.
 */
public interface GroupListCallback {
    void onFailed();

    void onUpdated();
}
