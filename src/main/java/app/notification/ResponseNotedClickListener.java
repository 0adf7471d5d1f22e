/*
 * Sends a request when the response-noted control is tapped, going through the rensaTec path of
 * the school's API with the attachment URL. The first click builds a BadgeHelper from the host
 * fragment and encrypts a request built by EClassRequestBuilder. It then queues a Volley JSON
 * request whose success and error both go to AgreementResponseHandler. If the rensaTec module is
 * off, the fragment shows a permission message instead.
 */
package app.notification;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import app.background.ViewUtils;

import app.model.SchoolInfo;
import app.model.BilingualItem;

import android.view.View;

import com.ralravik.eclass.includes.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import app.epayment.BadgeHelper;
import app.core.TaskHolder;
import app.request.EClassRequestBuilder;
import app.data.AppDataHelper;
import app.audio.AudioPlayer;
import app.rensatec.AgreementResponseHandler;

public final class ResponseNotedClickListener
        implements View.OnClickListener {
    public final NoticeListAdapter owner;
    public final int position;
    public final String url;
    /**
     * Set to 1 once a request is queued, after which clicks do nothing; a denied click leaves it
     * at 0 so the user may try again.
     */
    public int clickCount;

    public ResponseNotedClickListener(int position, NoticeListAdapter owner, String url) {
        this.owner = owner;
        this.position = position;
        this.url = url;
        this.clickCount = 0;
    }

    @Override
    public void onClick(View view) {
        NoticeListAdapter adapter;
        BadgeHelper helper;
        JSONObject json;

        if (clickCount == 0) {
            adapter = owner;
            PushMessageFragment host = (PushMessageFragment) adapter.fragmentOrFilter;
            helper = new BadgeHelper(
                    host.app,
                    host.account,
                    host.schoolInfo,
                    host.school,
                    host.student);
            helper.sqlHelper = new TaskHolder(10, this, view);
            
            PushMessageFragment fragment = (PushMessageFragment) adapter.fragmentOrFilter;
            if (fragment.isModuleEnabled("rensaTec")) {
                String urlToUse = url;
                
                try {
                    EClassRequestBuilder builder = (EClassRequestBuilder) helper.currentStudent;
                    BilingualItem item = (BilingualItem) helper.student;
                    int itemTypeId = item.id;
                    String itemRefId = (String) helper.session;
                    builder.getClass();
                    JSONObject requestJson = EClassRequestBuilder.buildRensaTecRecordExistsRequest(itemTypeId, itemRefId, urlToUse);
                    json = ((AppDataHelper) helper.db).encryptRequest(requestJson.toString());
                } catch (JSONException e) {
                    json = new JSONObject();
                    e.printStackTrace();
                }
                
                SchoolInfo schoolInfo = (SchoolInfo) helper.schoolInfo;
                String apiUrl = ViewUtils.appendTwoStrings(new StringBuilder(), schoolInfo.intranetUrl, "eclassappapi/index.php");
                
                JsonObjectRequest jsonRequest = new JsonObjectRequest(
                        apiUrl,
                        json,
                        new AgreementResponseHandler(helper, 3),
                        new AgreementResponseHandler(helper, 0));

                // Volley retry policy: 20000 ms timeout, one retry, backoff multiplier 1.0.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
                MyApplication app = (MyApplication) helper.mailStore;
                AudioPlayer.getInstance(app).addToRequestQueue(jsonRequest);
                clickCount++;
            } else {
                fragment.showPermissionDenied();
            }
        }
    }
}
