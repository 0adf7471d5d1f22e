/*
 * Shows or hides a clear button beside a login field after each text change. Index 0 serves the
 * username field and any other index serves the password field. The button is visible only while
 * the field holds text and also has focus; beforeTextChanged and onTextChanged do nothing.
 */
package app.holder;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.ralravik.eclass.login.LoginActivity;

public final class LoginFieldWatcher implements TextWatcher {
    public final int index;
    public final LoginActivity activity;

    public LoginFieldWatcher(int index, LoginActivity activity) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (index) {
            case 0: {
                if (s.length() > 0 && LoginActivity.usernameField.isFocused()) {
                    activity.usernameClearButton.setVisibility(View.VISIBLE);
                    return;
                }
                // Reached when the text is empty or the field lacks focus. INVISIBLE keeps the
                // button's space in the layout, so the field does not shift.
                activity.usernameClearButton.setVisibility(View.INVISIBLE);
                return;
            }
            default: {
                if (s.length() > 0 && LoginActivity.passwordField.isFocused()) {
                    activity.passwordClearButton.setVisibility(View.VISIBLE);
                    return;
                }
                activity.passwordClearButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
