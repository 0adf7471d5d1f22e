package app.groupmessage;

/**
 * Told when a list of group messages has been brought up to date, or when that failed.
 */
public interface ListUpdateCallback {

    void onUpdated();

    void onFailed();
}
