package app.callback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralravik.eclass.login.LoginActivity;

import org.json.JSONObject;

/**
 * Volley answer listeners, chosen by kind.
 * Kind 4: the central school list answer asked by LoginActivity.setupLoginFlow; it shows the date
 * of the latest privacy policy / terms of use update under the remarks of the login box.
 */
public class ApplyRequest implements Response.Listener<JSONObject>, Response.ErrorListener {

    public final int kind;

    public ApplyRequest(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResponse(JSONObject response) {
        switch (kind) {
            case 4: {
                JSONObject result = response.optJSONObject("MethodResult");
                if (result == null || LoginActivity.lastUpdateText == null) {
                    break;
                }
                String privacy = result.optString("PrivacyPolicyLastUpdate", "");
                String terms = result.optString("TermsOfUseLastUpdate", "");
                // Dates are yyyy-MM-dd, so the later one is the greater string.
                String latest = privacy.compareTo(terms) >= 0 ? privacy : terms;
                if (!latest.isEmpty()) {
                    LoginActivity.lastUpdateText.setText("( " + latest + " )");
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Kind 1: a failed session-number request of ApplyLeaveFragment's date pick; the form keeps its
     * sessions as they were.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
