package app.shared;

import android.view.View;

import app.model.SchoolInfo;

import com.android.volley.Response;
import com.ralravik.eclass.login.SchoolListActivity;

import org.json.JSONObject;

/**
 * Volley answer listener, chosen by kind.
 * Kind 4: a school's SSO configuration (GetSSOConfig), asked when a school is picked in the school
 * list; the loading view is hidden and the picked school goes back to the login screen, which signs
 * in with the school's own login (SSO sign-in is not offered).
 */
public final class SharedHandler implements Response.Listener<JSONObject> {

    public final int kind;
    public final Object owner;
    public final Object item;
    public final boolean flag;

    public SharedHandler(int kind, Object owner, Object item, boolean flag) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
        this.flag = flag;
    }

    @Override
    public void onResponse(JSONObject response) {
        switch (kind) {
            case 4:
            default: {
                SchoolListActivity activity = (SchoolListActivity) owner;
                activity.progressBar.setVisibility(View.GONE);
                activity.returnSelectedSchool((SchoolInfo) item);
                break;
            }
        }
    }
}
