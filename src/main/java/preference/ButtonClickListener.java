/*
 * Handles the change-email dialog's buttons by kind. Kind 1 builds an UpdateUserEmail request from
 * the trimmed input, encrypts it and queues it to the school's API. TaskHolder kind 11 receives
 * both the success and the error reply. Every kind ends by dismissing the dialog.
 */
package preference;

import android.view.View;

import com.android.volley.toolbox.JsonObjectRequest;
import com.ralravik.eclass.settings.ChangeEmailPreference;

import app.core.TaskHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The change-email dialog's own buttons: kind 0 cancels, kind 1 sends the typed address to the
 * school server; app.core.TaskHolder kind 11 stores it once the server answers "Y".
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final ChangeEmailPreference preference;
    public final int kind;

    public ButtonClickListener(ChangeEmailPreference preference, int kind) {
        this.preference = preference;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        ChangeEmailPreference pref = this.preference;
        if (kind == 1) {
            String email = pref.emailInput.getText().toString().trim();
            JSONObject body = new JSONObject();
            try {
                JSONObject request = new JSONObject();
                request.put("CurrentUserID", pref.userRecord.id);
                request.put("UserEmail", email);
                JSONObject eClassRequest = new JSONObject();
                eClassRequest.put("SessionID", pref.sessionKey);
                eClassRequest.put("RequestMethod", "UpdateUserEmail");
                eClassRequest.put("Request", request);
                // The body nests as eClassRequest { SessionID, RequestMethod, Request {
                // CurrentUserID, UserEmail } }, and the encrypted form of this string is what gets
                // sent.
                body.put("eClassRequest", eClassRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject encrypted = pref.apiClient.encryptRequest(body.toString());
            String url = pref.serverRecord.intranetUrl + "eclassappapi/index.php";
            // The typed address travels with the listener so it can be stored once the reply
            // arrives.
            TaskHolder listener = new TaskHolder(11, email, pref, false);
            pref.application.appComponent.add(new JsonObjectRequest(url, encrypted, listener, listener));
        }
        // Runs for every kind, so the dialog closes before the server has answered.
        if (pref.getDialog() != null) {
            pref.getDialog().dismiss();
        }
    }
}
