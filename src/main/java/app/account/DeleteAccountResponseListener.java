/*
 * Handles the reply to the delete request that AccountFragment sends after it has already written
 * status 6 locally. On a "1" in Result.DeleteSuccess, or on a timeout, it unregisters the device
 * for the account and school and rebuilds the list with a fresh fragment. The local status is
 * never changed here, and other replies and errors bring no visible change.
 */
package app.account;

import com.android.volley.Response;

import androidx.fragment.app.FragmentManager;

import app.core.PushMessageDb;
import app.net.ToolbarHelper;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeleteAccountResponseListener implements Response.Listener, Response.ErrorListener {
    public final AccountFragment fragment;
    public final int accountId;
    public final String schoolCode;

    public DeleteAccountResponseListener(AccountFragment fragment, int accountId, String schoolCode) {
        this.fragment = fragment;
        this.accountId = accountId;
        this.schoolCode = schoolCode;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject rawResponse = (JSONObject) response;
        // A reply without Result.DeleteSuccess leaves this empty, so neither unregister nor
        // rebuild happens.
        String deleteSuccess = new String();
        JSONObject json = new JSONObject();
        AccountFragment ctx = fragment;
        json = ctx.jsonParser.decryptResponse(rawResponse);
        json.toString();
        String tag = MyApplication.logTag;
        try {
            JSONObject resultObj = json.getJSONObject("Result");
            deleteSuccess = resultObj.getString("DeleteSuccess");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (deleteSuccess.equals("1")) {
            tag = MyApplication.logTag;
            ctx.schoolDb.unregisterDevice(accountId, schoolCode);

            FragmentManager fm = ctx.fragmentManager;
            androidx.fragment.app.FragmentTransaction ft = ToolbarHelper.newTransaction(fm, fm);
            ft.replace(R.id.fl_account_fragment_container, new AccountFragment(), null);
            // State loss is allowed because the callback can run after the host has saved its
            // state, where a plain commit throws.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A timeout gets the same unregister and rebuild as a "1" reply.
        if (error instanceof TimeoutError) {
            AccountFragment ctx = fragment;
            PushMessageDb schoolDb = ctx.schoolDb;
            schoolDb.unregisterDevice(accountId, this.schoolCode);

            FragmentManager fm = ctx.fragmentManager;
            androidx.fragment.app.FragmentTransaction ft = ToolbarHelper.newTransaction(fm, fm);
            ft.replace(R.id.fl_account_fragment_container, new AccountFragment(), null);
            ft.commitAllowingStateLoss();
        } else {
            error.toString();
        }
    }
}
