package app.callback;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import com.android.volley.Response;
import com.ralravik.eclass.login.LoginActivity;
import com.ralravik.eclass.login.SchoolListActivity;

import app.background.ClickHandler;
import app.holder.ForgotPasswordDialogFragment;
import app.model.BitmapCallback;
import app.notification.NoticeListAdapter;
import app.notification.PushMessageFragment;
import app.rensatec.AgreementCallback;
import app.rensatec.SubmitResultDialogFragment;
import app.holder.SchoolCodeDialog;
import app.valrivo.ValriVoFragment;
import reprint.card.ReprintCardApplicationFragment;

import org.json.JSONObject;

/**
 * Callbacks of several screens, chosen by kind.
 * Kind 6: the school's API version answer for the forgot-password link of LoginActivity.
 * Kind 7: the search box of SchoolListActivity.
 * Kind 11: the search box of ValriVoFragment; the records are filtered by the query.
 * Kind 16: the answer to a RensaTec push's "no HKUSPH record" (ClickHandler kind 7): thanks or failure.
 * Kind 17: the album photo of ReprintCardApplicationFragment, shown as a camera photo is.
 */
public class ImageSelectCallback implements Response.Listener<JSONObject>, SearchView.OnQueryTextListener, BitmapCallback, AgreementCallback {

    public final Object owner;

    public final int kind;

    public ImageSelectCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onResponse(JSONObject response) {
        switch (kind) {
            case 6: {
                LoginActivity activity = (LoginActivity) owner;
                LoginActivity.forgotPasswordText.setEnabled(true);
                // Schools answering ApiRequestVersion with a version take the login ID and e-mail
                // form (ForgetPasswordV2); older ones the e-mail-only form.
                int apiVersion = 0;
                JSONObject result = response.optJSONObject("Result");
                if ("Y".equals(response.optString("ReturnResult")) && result != null) {
                    apiVersion = result.optInt("ApiVersion", 0);
                }
                DialogFragment dialog = apiVersion >= 1 ? new ForgotPasswordDialogFragment() : new SchoolCodeDialog();
                Bundle arguments = new Bundle();
                arguments.putString("schoolCode", LoginActivity.schoolText.getText().toString());
                dialog.setArguments(arguments);
                if (!activity.isFinishing()) {
                    dialog.show(activity.getSupportFragmentManager(), "ForgotPassword");
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return onQueryTextChange(query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        switch (kind) {
            case 7:
                ((SchoolListActivity) owner).schoolAdapter.getFilter().filter(newText);
                return true;
            case 11:
                ((ValriVoFragment) owner).adapter.getFilter().filter(newText);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onBitmapReady(Bitmap bitmap, String base64, String filePath) {
        if (kind == 17 && bitmap != null) {
            ReprintCardApplicationFragment fragment = (ReprintCardApplicationFragment) owner;
            fragment.imageData = base64;
            fragment.uploadImageView.setImageBitmap(bitmap);
            fragment.uploadImageView.setVisibility(View.VISIBLE);
            fragment.defaultImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSuccess() {
        showRecordResult(true);
    }

    @Override
    public void onFailure() {
        showRecordResult(false);
    }

    private void showRecordResult(boolean success) {
        if (kind != 16) {
            return;
        }
        PushMessageFragment fragment = (PushMessageFragment) ((NoticeListAdapter) ((ClickHandler) owner).target).fragmentOrFilter;
        SubmitResultDialogFragment result = new SubmitResultDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("success", success);
        result.setArguments(arguments);
        result.show(fragment.getParentFragmentManager(), null);
    }
}
