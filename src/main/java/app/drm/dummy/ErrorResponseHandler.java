package app.drm.dummy;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralravik.eclass.R;
import com.ralravik.eclass.login.LoginActivity;

/**
 * Volley error listeners; kind tells which request failed.
 * Kind 3: the API version request of the forgot-password link on the login screen.
 */
public class ErrorResponseHandler implements Response.ErrorListener {

    public final int kind;

    public ErrorResponseHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (kind) {
            case 3:
                error.printStackTrace();
                // The link was disabled while the request ran.
                LoginActivity.forgotPasswordText.setEnabled(true);
                LoginActivity activity = LoginActivity.currentActivity;
                if (activity != null) {
                    Toast.makeText(activity.getApplicationContext(),
                            activity.getString(R.string.network_unavailable).replace("\n", ""), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                error.printStackTrace();
                break;
        }
    }
}
