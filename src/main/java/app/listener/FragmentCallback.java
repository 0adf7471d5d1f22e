/*
 * One instance serves one owner screen, and the int kind picks the branch in every callback; owner
 * is cast to the class that kind belongs to, so a mismatched pair fails with ClassCastException on
 * the first callback that has a branch for it. Callbacks of a kind with no branch do nothing, and
 * the search callbacks then return false. A kind 9 instance is both the pull-to-refresh listener
 * of the list and the error listener of the request it sends.
 */
package app.listener;

import android.content.Context;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.android.volley.VolleyError;
import com.ralravik.eclass.R;

import app.audio.AudioPlayer;
import app.epayment.ToPayFragment;
import app.holder.ForgotPasswordDialogFragment;
import app.holder.SchoolCodeDialog;
import app.valrivo.ValriVoFragment;

import handlers.BatchActionHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error listener of several screens, chosen by kind.
 * Kind 4: the forgot-password request of SchoolCodeDialog failed; the user is told.
 * Kind 5: the forgot-password request of ForgotPasswordDialogFragment failed; the user is told.
 * Kind 9: pulling the list of ValriVoFragment asks the school for the student's records
 * (GetValriVoForApp); ValriVoResponseListener stores them.
 * Kind 12: the payment refresh request of ToPayFragment failed; the spinner stops, the user is told.
 * Kind 21: the search box of SearchMenuItem; each change of its text goes to the screen's
 * BatchActionHandler.
 */
public final class FragmentCallback implements Response.ErrorListener, PullToRefreshBase.OnRefreshListener<ListView>,
        SearchView.OnQueryTextListener {

    /**
     * The screen, dialog or handler the callbacks act on; its class must match kind.
     */
    public final Object owner;

    /**
     * Fixed at construction; selects the branch in every callback.
     */
    public final int kind;

    public FragmentCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (kind) {
            case 4: {
                SchoolCodeDialog dialog = (SchoolCodeDialog) owner;
                // A dialog that has left its activity has no context for the toast, so the failure
                // is dropped.
                if (dialog.getActivity() == null) {
                    return;
                }
                Toast.makeText(dialog.getActivity().getApplicationContext(), R.string.internet_request_error, Toast.LENGTH_LONG).show();
                break;
            }
            case 5: {
                ForgotPasswordDialogFragment dialog = (ForgotPasswordDialogFragment) owner;
                if (dialog.getActivity() == null) {
                    return;
                }
                Toast.makeText(dialog.getActivity().getApplicationContext(), R.string.internet_request_error, Toast.LENGTH_LONG).show();
                break;
            }
            case 9: {
                ValriVoFragment fragment = (ValriVoFragment) owner;
                // The spinner is stopped here because a failed Volley request calls only the error
                // listener, never ValriVoResponseListener.
                fragment.valriVoListView.onRefreshComplete();
                Toast.makeText(fragment.app, R.string.internet_request_error, Toast.LENGTH_LONG).show();
                break;
            }
            case 12: {
                ToPayFragment fragment = (ToPayFragment) owner;
                fragment.listView.onRefreshComplete();
                Context context = fragment.app;
                Toast.makeText(context, context.getString(R.string.internet_request_error), Toast.LENGTH_LONG).show();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        switch (kind) {
            case 9: {
                ValriVoFragment fragment = (ValriVoFragment) owner;
                // Builds {"eClassRequest": {RequestID, RequestMethod, SessionID, Request:
                // {IntranetUserID}}}; a JSONException is only printed, so the request is still
                // sent with whatever fields were put before it.
                JSONObject request = new JSONObject();
                try {
                    JSONObject body = new JSONObject();
                    body.put("IntranetUserID", fragment.studentDao.getStudent(fragment.studentID).id);
                    JSONObject eClassRequest = new JSONObject();
                    eClassRequest.put("RequestID", "RequestID");
                    eClassRequest.put("RequestMethod", "GetValriVoForApp");
                    eClassRequest.put("SessionID", fragment.sessionId);
                    eClassRequest.put("Request", body);
                    request.put("eClassRequest", eClassRequest);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The JSON text is encrypted by the fragment's service before sending;
                // ValriVoResponseListener takes a success, and this object, as kind 9, takes a
                // failure.
                JsonObjectRequest jsonRequest = new JsonObjectRequest(fragment.si.intranetUrl + "eclassappapi/index.php",
                        fragment.service.encryptRequest(request.toString()), new ValriVoResponseListener(fragment), this);
                // A 20-second timeout with one retry and a backoff multiplier of 1.0.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
                AudioPlayer.getInstance(fragment.app).addToRequestQueue(jsonRequest);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        switch (kind) {
            case 21:
                ((BatchActionHandler) owner).onSearch(newText);
                return true;
            default:
                return false;
        }
    }
}
