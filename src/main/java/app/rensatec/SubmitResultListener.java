package app.rensatec;

/**
 * Told when the user confirms the submit-result dialog.
 */
public interface SubmitResultListener {
    void onResultConfirmed();
}
