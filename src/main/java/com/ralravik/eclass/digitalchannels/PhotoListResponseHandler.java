/*
 * Handles the reply to a request and, in most cases, sends the photo-list request again through
 * the owning PhotoListRequester. A successful reply sets the owner's encryptionMode to 1, or to
 * the "Result" number inside a "Y" result, and then calls requestPhotoList. A parse error also
 * sets mode 1 and retries. Any other error is passed to the owner's fragment, if one is set.
 */
package com.ralravik.eclass.digitalchannels;

import com.android.volley.Response;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public final class PhotoListResponseHandler implements Response.Listener, Response.ErrorListener {
    public final PhotoListRequester owner;

    public PhotoListResponseHandler(PhotoListRequester requester) {
        this.owner = requester;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject json = (JSONObject) response;
        json.toString();
        // Mode 1 is the fallback whenever the reply is not "Y", has no inner "Result", or fails to
        // parse as JSON.
        owner.encryptionMode = 1;

        try {
            // For example, {"ReturnResult":"Y","Result":{"Result":2}} sets mode 2, so the next
            // request uses the AES-and-split encoding.
            if (json.getString("ReturnResult").equals("Y")) {
                JSONObject resultObj = json.getJSONObject("Result");
                if (resultObj.has("Result")) {
                    owner.encryptionMode = resultObj.getInt("Result");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The new request is sent after every response, whatever mode was chosen.
        owner.requestPhotoList();
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // A reply that Volley cannot parse is treated like a reply that chose mode 1.
        if (error instanceof ParseError) {
            owner.encryptionMode = 1;
            owner.requestPhotoList();
        } else {
            // Other errors reach the fragment only if emptyStateView was set; otherwise they are
            // dropped.
            DigitalChannelFragment fragment = owner.emptyStateView;
            if (fragment != null) {
                fragment.onLoadFailed();
            }
        }
    }
}
