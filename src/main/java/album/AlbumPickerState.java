package album;

import app.background.ViewUtils;
import app.model2.AppUtils;

import com.android.volley.Response;
import com.ralravik.eclass.eSurvey.ESurveyWebViewFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request callback chosen by kind; first, second and third carry what the kind needs.
 * Kind 5: the signed URL of a survey not stored on the device (GetNoticeUrlForApp, module
 * "eSurvey") for ESurveyWebViewFragment (first). Result.signUrl gets the app language, the request
 * time (second) and the authorization code (third), as the stored surveys do, and is loaded in the
 * web view. An answer without it loads nothing.
 */
public final class AlbumPickerState implements Response.Listener<JSONObject> {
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
            default:
                return;
        }
    }
}
