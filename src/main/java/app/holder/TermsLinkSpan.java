/*
 * A clickable text span on the login screen. It opens the terms-of-use screen for index 0 and the
 * privacy-policy screen for any other index.
 */
package app.holder;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ralravik.eclass.login.LoginActivity;
import com.ralravik.eclass.settings.PrivacyPolicyActivity;
import com.ralravik.eclass.settings.TermsOfUseActivity;

public final class TermsLinkSpan extends ClickableSpan {
    public final int index;
    public final LoginActivity activity;

    public TermsLinkSpan(int index, LoginActivity activity) {
        super();
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (index) {
            case 0: {
                // The intent is built with the activity's app context but started from the
                // activity itself, so no new-task flag is needed.
                activity.startActivity(new Intent(activity.app, (Class) TermsOfUseActivity.class));
                return;
            }
            default: {
                activity.startActivity(new Intent(activity.app, (Class) PrivacyPolicyActivity.class));
            }
        }
    }
}
