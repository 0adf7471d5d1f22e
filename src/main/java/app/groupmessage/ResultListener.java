package app.groupmessage;

/**
 * Callbacks for the stages of a request: start, progress, retry, complete, cancel, failure and
 * error.
 */
public interface ResultListener {
    void onCancel();

    void onFailureMessage(int code, String message);

    void onStart();

    void onError(Exception e);

    void onProgress(int progress);

    void onComplete();

    void onRetry();
}
