package album;

import app.background.ViewUtils;
import app.model2.AppUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralravik.eclass.eSurvey.ESurveyWebViewFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request callback chosen by kind; first, second and third carry what the kind needs.
 * Kind 5: the signed URL of a survey not stored on the device (GetNoticeUrlForApp, module
 * "eSurvey") for ESurveyWebViewFragment (first). Result.signUrl gets the app language, the request
 * time (second) and the authorization code (third), as the stored surveys do, and is loaded in the
 * web view. An answer without it loads nothing.
 * Kind 12: the answer to GetTargetGroupInfoForMessaging, handed to SyncTask type 16.
 * Kind 2 (error): the school banner request of an account row failed; the row still shows the
 * school's names (first and third are the Chinese and English name views, second the SchoolInfo).
 */
public final class AlbumPickerState implements Response.Listener<JSONObject>, Response.ErrorListener {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /** The flag is accepted but not kept. */
    public AlbumPickerState(int kind, Object first, Object second, Object third, boolean flag) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public AlbumPickerState(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (kind) {
            case 2: {
                app.model.SchoolInfo school = (app.model.SchoolInfo) second;
                ((android.widget.TextView) first).setText(school.chineseName);
                ((android.widget.TextView) third).setText(school.englishName);
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        switch (kind) {
            case 5: {
                ESurveyWebViewFragment fragment = (ESurveyWebViewFragment) first;
                JSONObject reply = fragment.dataHelper.decryptResponse(response);
                try {
                    String signUrl = reply.getJSONObject("Result").getString("signUrl");
                    fragment.url = ViewUtils.appendTwoStrings(new StringBuilder().append(signUrl).append("&parLang=")
                            .append(AppUtils.getAppLanguage()).append("&time=").append((String) second), "&AuthCode=", (String) third);
                    fragment.webView.loadUrl(fragment.url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
            case 12:
                // The answer to GetTargetGroupInfoForMessaging: SyncTask type 16 stores the group's
                // target users (first is the presenter, second the AppDataHelper that decrypts).
                new app.background.SyncTask(16, this, response).execute(new Void[0]);
                return;
            default:
                return;
        }
    }
}
