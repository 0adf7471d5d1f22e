package app.authcode;

/**
 * Told by AuthorizationDialogFragment when the user confirms the authorization code dialog, with
 * the code as typed (possibly empty).
 */
public interface AuthCodeListener {
    void onAuthCodeSubmit(String authCode);
}
