package app.callback;

import app.background.SyncTask;
import app.data.AppDataHelper;
import app.model.Survey;
import app.notification.NoticeParseTask;
import app.notification.PushMessageFragment;

import com.android.volley.Response;
import com.ralravik.eclass.eSurvey.SurveyListFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An answer handler that carries a key along with its target; kind picks the screen.
 * Kind 2: the latest push messages for PushMessageFragment (GetLatestPushNotificationDataByTs).
 * The messages in Result.pushNotificationAry are stored by NoticeParseTask, which saves the
 * retrieval time under the key and then fetches the message lists; an answer with no messages
 * goes on to the lists at once, and a refused one shows the stored list.
 * Kind 5: the surveys of SurveyListFragment (GetSurveyListForApp), decrypted with the AppDataHelper
 * that encrypted the request (the key). The surveys in Result.eSurvey replace the stored ones
 * (SyncTask 5, which then reloads the list); an answer that is refused or unreadable only stops
 * the refresh spinner.
 */
public final class KeyedCallback implements Response.Listener<JSONObject> {
    public final int kind;
    public final Object target;
    public final Object key;

    public KeyedCallback(int kind, Object target, Object key) {
        this.kind = kind;
        this.target = target;
        this.key = key;
    }

    @Override
    public void onResponse(JSONObject response) {
        switch (kind) {
            case 2: {
                PushMessageFragment fragment = (PushMessageFragment) target;
                JSONObject reply = fragment.apiHelper.decryptResponse(response);
                if (reply == null || !"Y".equals(reply.optString("ReturnResult"))) {
                    fragment.reload();
                    return;
                }
                JSONObject result = reply.optJSONObject("Result");
                JSONArray messages = result == null ? null : result.optJSONArray("pushNotificationAry");
                if (messages == null || messages.length() == 0) {
                    fragment.fetchAllMessages();
                    return;
                }
                new NoticeParseTask(fragment, messages.length(), messages, (String) key).execute();
                return;
            }
            case 5: {
                SurveyListFragment fragment = (SurveyListFragment) target;
                JSONObject reply = ((AppDataHelper) key).decryptResponse(response);
                try {
                    if (!"Y".equals(reply.getString("ReturnResult"))) {
                        fragment.swipeRefresh.setRefreshing(false);
                        return;
                    }
                    JSONArray surveys = reply.getJSONObject("Result").getJSONArray("eSurvey");
                    ArrayList list = new ArrayList<>();
                    for (int i = 0; i < surveys.length(); i++) {
                        list.add(new Survey(surveys.getJSONObject(i)));
                    }
                    new SyncTask(5, fragment, list).execute(new Void[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                    fragment.swipeRefresh.setRefreshing(false);
                }
                return;
            }
            default:
                return;
        }
    }
}
