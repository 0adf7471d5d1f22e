package app.listener;

import android.os.Bundle;

import com.android.volley.Response;

import app.holder.EmailResultDialogFragment;
import app.holder.ForgotPasswordDialogFragment;

import org.json.JSONObject;

/**
 * Listener of several screens, chosen by kind.
 * Kind 6: the school's answer to the forgot-password request of ForgotPasswordDialogFragment; the
 * dialog closes and EmailResultDialogFragment tells whether the e-mail was sent.
 */
public final class RefreshListener implements Response.Listener<JSONObject> {

    public final Object owner;

    public final int kind;

    public RefreshListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onResponse(JSONObject response) {
        switch (kind) {
            case 6: {
                ForgotPasswordDialogFragment dialog = (ForgotPasswordDialogFragment) owner;
                if (dialog.getActivity() == null) {
                    return;
                }
                JSONObject result = response.optJSONObject("Result");
                Bundle arguments = new Bundle();
                arguments.putString("ReturnResult", response.optString("ReturnResult"));
                if (result != null) {
                    arguments.putString("EmailDomain", result.optString("EmailDomain"));
                    arguments.putInt("SendEmailSuccess", result.optInt("SendEmailSuccess"));
                }
                EmailResultDialogFragment resultDialog = new EmailResultDialogFragment();
                resultDialog.setArguments(arguments);
                resultDialog.show(dialog.getActivity().getSupportFragmentManager(), "EmailResult");
                dialog.dismiss();
                break;
            }
            default:
                break;
        }
    }
}
