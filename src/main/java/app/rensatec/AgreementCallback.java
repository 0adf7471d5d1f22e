package app.rensatec;

/**
 * Told how a RensaTec sick-leave record submitted through BadgeHelper.submitRecord ended; the
 * callback is kept in BadgeHelper.noticeStore until the server answers.
 */
public interface AgreementCallback {
    void onSuccess();

    void onFailure();
}
