/*
 * Shows or hides a login field's clear button as focus changes: mode 0 drives the username field
 * and its button, and any other mode drives the password field. A button is visible only while its
 * field has focus and holds at least one character.
 */
package app.holder;

import android.view.View;

import com.ralravik.eclass.login.LoginActivity;

/**
 * Generic OnFocusChangeListener that toggles the clear icon visibility
 * in one of the two EditText fields (username or password) when focused.
 */
public final class FocusHighlightListener implements View.OnFocusChangeListener {

    public final LoginActivity activity;
    public final int mode;

    public FocusHighlightListener(int mode, LoginActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        LoginActivity activity;
        // The field text is read through LoginActivity's static fields, but visibility is set on
        // the button of the activity passed to the constructor. Losing focus hides the button even
        // when text remains.
        switch (this.mode) {
            case 0:
                activity = this.activity;
                if (!hasFocus || LoginActivity.usernameField.length() <= 0) {
                    activity.usernameClearButton.setVisibility(View.INVISIBLE);
                    return;
                } else {
                    activity.usernameClearButton.setVisibility(View.VISIBLE);
                    return;
                }
            default:
                activity = this.activity;
                if (!hasFocus || LoginActivity.passwordField.length() <= 0) {
                    activity.passwordClearButton.setVisibility(View.INVISIBLE);
                    return;
                } else {
                    activity.passwordClearButton.setVisibility(View.VISIBLE);
                    return;
                }
        }
    }
}
