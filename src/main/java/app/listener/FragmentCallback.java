package app.listener;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralravik.eclass.R;

import app.holder.ForgotPasswordDialogFragment;

/**
 * Error listener of several screens, chosen by kind.
 * Kind 5: the forgot-password request of ForgotPasswordDialogFragment failed; the user is told.
 */
public final class FragmentCallback implements Response.ErrorListener {

    public final Object owner;

    public final int kind;

    public FragmentCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (kind) {
            case 5: {
                ForgotPasswordDialogFragment dialog = (ForgotPasswordDialogFragment) owner;
                if (dialog.getActivity() == null) {
                    return;
                }
                Toast.makeText(dialog.getActivity().getApplicationContext(), R.string.internet_request_error, Toast.LENGTH_LONG).show();
                break;
            }
            default:
                break;
        }
    }
}
