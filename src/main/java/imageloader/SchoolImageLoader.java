package imageloader;

import app.callback2.StatusCallback;
import app.data.AppDataHelper;
import app.model.AccountInfo;
import app.model.SchoolInfo;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.json.JsonWriterHandler;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.TaskHolder;

/**
 * Asks the school's web service for its banner and badge (GetSchoolBannerUrl) with the account's
 * session. The answer is decrypted by TaskHolder kind 6, which hands the banner, badge and website
 * URLs to callback (a StatusCallback) through onEvent, or calls onFinish when they are missing; a
 * failed request also ends with onFinish.
 */
public final class SchoolImageLoader {
    public final AccountInfo account;
    public final Object schoolInfo;
    public final MyApplication app;
    /** Decrypts the answer; made with the application's AES key. */
    public final Object helper;
    /** The StatusCallback that shows the images; set by the caller before load(). */
    public Object callback;

    public SchoolImageLoader(AccountInfo account, SchoolInfo school, MyApplication app) {
        this.account = account;
        this.schoolInfo = school;
        this.app = app;
        this.helper = new AppDataHelper(app.getAesKey());
    }

    /** Sends the request; the answer arrives later on the main thread. */
    public void load() {
        SchoolInfo school = (SchoolInfo) schoolInfo;
        String sessionId = MyApplication.getSessionId(account.appAccountId, app);
        try {
            JSONObject body = new JsonWriterHandler().writeSchoolBannerJson(sessionId);
            JSONObject encrypted = ((AppDataHelper) helper).encryptRequest(body.toString());
            JsonObjectRequest request = new JsonObjectRequest(1, school.intranetUrl + "eclassappapi/index.php", encrypted,
                    new TaskHolder(this, 6), error -> ((StatusCallback) callback).onFinish());
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
            app.getAppComponent().add(request);
        } catch (JSONException e) {
            e.printStackTrace();
            ((StatusCallback) callback).onFinish();
        }
    }
}
