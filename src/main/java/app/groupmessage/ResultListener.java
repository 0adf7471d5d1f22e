package app.groupmessage;

/**
 * Callbacks for the stages of a request: group update (after a full sync of the groups),
 * progress, retry, complete, cancel, failure and error.
 */
public interface ResultListener {
    void onCancel();

    void onFailureMessage(int code, String message);

    void onGroupUpdated();

    void onError(Exception e);

    void onProgress(int progress);

    void onComplete();

    void onRetry();
}
