package app.rensatec;

import app.background.BackgroundTask;
import app.sickleave.SickLeaveController;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralravik.eclass.rensatec.RensaTecSickRecordFragment;

import org.json.JSONObject;

/**
 * The school's answer to the RensaTec sick-leave list request: the reply is stored by
 * BackgroundTask's sick-leave branch (task 20), which then redraws the sick record screen. A
 * network error only redraws the screen from what is stored.
 */
public final class AgreementErrorHandler implements Response.Listener<JSONObject>, Response.ErrorListener {

    public final SickLeaveController context;
    public final int kind;

    public AgreementErrorHandler(SickLeaveController context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void onResponse(JSONObject response) {
        new BackgroundTask(this, 20).execute(new JSONObject[] {response});
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        RensaTecSickRecordFragment fragment = (RensaTecSickRecordFragment) context.sickRecordFragment;
        if (fragment != null) {
            fragment.refresh(false);
        }
    }
}
