/*
 * Click handler for the forgot-password dialog's buttons, told apart by mode: modes 0 and 1 hide
 * the keyboard and close the dialog, and other modes check both inputs and send a password-reset
 * request over Volley. The body starts from the base request built from the dialog's request
 * builder and adds the login ID and e-mail under eClassRequest. It is posted to the school's
 * intranet URL. The dialog fragment supplies every input, view and service this listener uses.
 */
package app.holder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import app.background.ViewUtils;
import app.listener.FragmentCallback;
import app.listener.RefreshListener;
import app.net.ToolbarHelper;
import android.view.View;
import android.widget.Toast;

import com.ralravik.eclass.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the forgot-password dialog's buttons: modes 0 and 1
 * close the dialog, any other mode submits the entered login ID and e-mail.
 */
public final class ForgotPasswordClickListener implements View.OnClickListener {

    public final ForgotPasswordDialogFragment owner;
    public final int mode;

    public ForgotPasswordClickListener(ForgotPasswordDialogFragment owner, int mode) {
        this.mode = mode; this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        ForgotPasswordDialogFragment owner = this.owner;
        switch (this.mode) {
            case 0:
                owner.hideKeyboard();
                owner.dismiss();
                return;
            case 1:
                owner.hideKeyboard();
                owner.dismiss();
                return;
            default:
                // Both fields must be non-empty, and whitespace alone counts as filled. On failure
                // only a toast is shown and the confirm button stays enabled.
                if (owner.loginIdInput.getText().toString().isEmpty() || owner.emailInput.getText().toString().isEmpty()) {
                    Toast.makeText(owner.getActivity().getApplicationContext(), owner.getString(R.string.loginForgotPaswordFillAll), Toast.LENGTH_LONG).show();
                    return;
                }
                // Confirm is disabled before the request is built, so further taps on it do
                // nothing; nothing in this method enables it again.
                owner.confirmButton.setEnabled(false);
                owner.hideKeyboard();
                String enteredLoginId = owner.loginIdInput.getText().toString();
                String enteredEmail = owner.emailInput.getText().toString();
                JSONObject requestPayload = ToolbarHelper.createBaseRequest(owner.helper);
                // A JSONException here is only printed, and the request is still sent with
                // whatever parts were already added.
                try {
                    JSONObject eClassRequest = new JSONObject();
                    eClassRequest.put("LoginID", enteredLoginId);
                    eClassRequest.put("UserEmail", enteredEmail);
                    JSONObject outer = new JSONObject();
                    outer.put("Request", eClassRequest);
                    outer.put("RequestMethod", "ForgetPasswordV2");
                    requestPayload.put("eClassRequest", outer);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String requestUrl = owner.school.intranetUrl;
                owner.apiClient.encryptRequest(requestPayload.toString());
                // The endpoint path is appended directly to the school's intranetUrl.
                JsonObjectRequest jsonRequest = new JsonObjectRequest(ViewUtils.appendTwoStrings(new StringBuilder(), owner.school.intranetUrl, "eclassappapi/index.php"), requestPayload, new RefreshListener(owner, 6), new FragmentCallback(owner, 5));
                // Timeout of 20000 ms with one retry. Volley grows the timeout by itself times the
                // multiplier 1.0, so the retry allows 40000 ms.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
                ToolbarHelper.addRequest(owner.app, jsonRequest);
        }
    }
}
