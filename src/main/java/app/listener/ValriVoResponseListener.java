package app.listener;

import com.android.volley.Response;

import app.background.BackgroundTask;
import app.valrivo.ValriVoFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The school's answer to the GetValriVoForApp request sent when the list of ValriVoFragment is
 * pulled. The records ("ValriVo") are kept in jsonRecords and BackgroundTask 2 stores them and
 * reloads the list. Any other answer only stops the refresh spinner.
 */
public final class ValriVoResponseListener implements Response.Listener<JSONObject> {

    public final ValriVoFragment fragment;

    public Object jsonRecords;

    public ValriVoResponseListener(ValriVoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        JSONObject decrypted = fragment.service.decryptResponse(response);
        try {
            if (decrypted.getString("ReturnResult").equals("Y")) {
                jsonRecords = decrypted.getJSONObject("Result").getJSONArray("ValriVo");
                new BackgroundTask(this, 2).execute(new String[0]);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        fragment.valriVoListView.onRefreshComplete();
    }
}
