/*
 * Handles the reply to a delete request for an account whose status has not yet been changed
 * locally, which is the status 5 path of AccountFragment.sendAccountRequest. A "1" in
 * Result.DeleteSuccess, or a timeout, writes the stored status, unregisters the device for that
 * account and school, and rebuilds the list with a fresh fragment. Any other reply or error shows
 * the delete-failed toast.
 */
package app.account;

import com.android.volley.Response;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import app.core.EClassDatabase;
import app.net.ToolbarHelper;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeleteAccountFallbackListener implements Response.Listener, Response.ErrorListener {
    /**
     * The status written on success; sendAccountRequest passes 5.
     */
    public final int action;
    public final AccountFragment fragment;
    public final int accountId;
    public final String schoolCode;

    public DeleteAccountFallbackListener(AccountFragment fragment, int accountId, int action, String schoolCode) {
        this.fragment = fragment;
        this.accountId = accountId;
        this.action = action;
        this.schoolCode = schoolCode;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject rawResponse = (JSONObject) response;
        // Starts empty, so a reply without Result.DeleteSuccess fails the "1" check and shows the
        // toast.
        String deleteSuccess = new String();
        JSONObject json = new JSONObject();
        String tag;
        AccountFragment ctx = fragment;
        json = ctx.jsonParser.decryptResponse(rawResponse);
        json.toString();
        tag = MyApplication.logTag;
        try {
            JSONObject resultObj = json.getJSONObject("Result");
            deleteSuccess = resultObj.getString("DeleteSuccess");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (deleteSuccess.equals("1")) {
            tag = MyApplication.logTag;
            ctx.accountDb.updateAccountStatus(accountId, action);
            ctx.schoolDb.unregisterDevice(accountId, schoolCode);

            FragmentManager fm = ctx.fragmentManager;
            androidx.fragment.app.FragmentTransaction ft = ToolbarHelper.newTransaction(fm, fm);
            ft.replace(R.id.fl_account_fragment_container, new AccountFragment(), null);
            // commitAllowingStateLoss is used because the reply can arrive after the host has
            // saved its state, and a plain commit throws at that point.
            ft.commitAllowingStateLoss();
        } else {
            Context context = ctx.app;
            Toast.makeText(context, context.getResources().getString(R.string.delete_fail), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A timeout takes the same steps as a "1" reply; every other error only shows the toast.
        if (error instanceof TimeoutError) {
            AccountFragment ctx = fragment;
            EClassDatabase accountDb = ctx.accountDb;
            int accountId = this.accountId;
            accountDb.updateAccountStatus(accountId, action);
            ctx.schoolDb.unregisterDevice(accountId, schoolCode);

            FragmentManager fm = ctx.fragmentManager;
            androidx.fragment.app.FragmentTransaction ft = ToolbarHelper.newTransaction(fm, fm);
            ft.replace(R.id.fl_account_fragment_container, new AccountFragment(), null);
            ft.commitAllowingStateLoss();
        } else {
            error.toString();
            Context context = fragment.app;
            Toast.makeText(context, context.getResources().getString(R.string.delete_fail), Toast.LENGTH_LONG).show();
        }
    }
}
