/*
 * Holds three callbacks for the leave form in ApplyLeaveFragment. A picked Uri goes to
 * TaskHelper.loadThumbnail together with a new ImageUploadCallbacks for the same fragment. A
 * Volley reply re-enables submit and closes the loading dialog. requestType is read only on error:
 * type 3 refreshes the attachments, and any other type shows ApplyResultDialog.
 */
package app.background;

import com.android.volley.Response;
import app.media.TaskHelper;

import app.model.UriCallback;

import android.net.Uri;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/** @noinspection ALL*/
public final class FileSelectCallbacks implements Response.Listener, UriCallback, Response.ErrorListener {
    
    public final int requestType;
    public final ApplyLeaveFragment fragment;

    public FileSelectCallbacks(ApplyLeaveFragment fragment, int requestType) {
        this.requestType = requestType;
        this.fragment = fragment;
    }

    @Override public void onUriSelected(Uri uri) {
        // A null Uri, as when nothing was picked, loads no thumbnail.
        if (uri == null) return;
        ApplyLeaveFragment f = fragment;
        TaskHelper.loadThumbnail(f.getContext(), uri, f.imageUtil, new ImageUploadCallbacks(f));
    }

    @Override public void onResponse(Object response) {
        JSONObject deleteResponse = (JSONObject) response;
        ApplyLeaveFragment f = fragment;
        // On success the button and loading dialog are reset first, and then the form is left
        // through the activity's back action.
        f.submitButton.setEnabled(true);
        f.loadingDialog.dismiss();
        f.getActivity().onBackPressed();
    }

    @Override public void onErrorResponse(VolleyError error) {
        switch (requestType) {
            // Type 3 failures only refresh the attachment state, so the submit button and loading
            // dialog keep their current state.
            case 3:
                fragment.updateAttachmentState();
                break;
            default:
                ApplyLeaveFragment f = fragment;
                f.submitButton.setEnabled(true);
                f.loadingDialog.dismiss();
                new ApplyResultDialog().show(f.getActivity().getSupportFragmentManager(), null);
                break;
        }
    }
}
