/*
 * Routes one click on a PhotoViewFragment control to the action chosen by the code given at
 * construction. Code 0 toggles full screen, 1 resumes video playback, 2 sends a like request for
 * the shown photo, 3 opens the comment screen, and any other code opens an overflow menu. Each
 * branch reads the fragment's public fields at click time, so it acts on the photo shown at that
 * moment, not the one shown when the listener was made.
 */
package com.ralravik.eclass.digitalchannels;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.model.Photo;
import app.audio.AudioPlayer;
import app.background.ViewUtils;
import app.callback.MultiCallback;
import app.net.ToolbarHelper;
import app.shared.SharedHandler;
import app.view.tree.TaggedWrapper;

import androidx.appcompat.widget.PopupMenu;
import androidx.media3.exoplayer.ExoPlayer;

import android.view.Menu;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import com.ralravik.eclass.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class PhotoActionListener implements View.OnClickListener {
    /**
     * Fixed for the listener's lifetime, so each control needs its own instance.
     */
    public final int action;
    public final PhotoViewFragment fragment;

    public PhotoActionListener(PhotoViewFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (this.action) {
            case 0:
                // While in landscape (always fullscreen), taps do nothing.
                if (!this.fragment.isLandscape) {
                    // The argument is whether the info panel is visible at the moment of the tap.
                    boolean drawerEnable = this.fragment.infoContainer.getVisibility() == View.VISIBLE;
                    this.fragment.setFullscreen(drawerEnable);
                }
                break;

            case 1: {
                ExoPlayer player = this.fragment.player;
                // With no player the tap does nothing.
                if (player != null) {
                    player.setPlayWhenReady(true);
                }
                break;
            }

            case 2: {
                PhotoListRequester photoApi = this.fragment.photoApi;
                Photo photo = this.fragment.photo;
                int currentUserId = photoApi.accountInfo.id;
                String sessionId = photoApi.sessionId;
                int photoId = photo.photoId;
                // The base request built from the requester's context is extended with an
                // eClassRequest object. That object holds the photo and user ids under Request,
                // plus SessionID and the method name.
                JSONObject request = ToolbarHelper.buildBaseRequest(photoApi.requestContext);
                try {
                    JSONObject body = new JSONObject();
                    body.put("PhotoID", photoId);
                    body.put("CurrentUserID", currentUserId);
                    JSONObject eClassRequest = new JSONObject();
                    eClassRequest.put("Request", body);
                    eClassRequest.put("SessionID", sessionId);
                    eClassRequest.put("RequestMethod", "DigitalChannelPhotoLike");
                    request.put("eClassRequest", eClassRequest);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The whole JSON text is encrypted by the requester's crypto, and the encrypted
                // object is what gets posted.
                JSONObject encodedRequest = photoApi.crypto.encryptRequest(request.toString());
                JsonObjectRequest jsonRequest = new JsonObjectRequest(ViewUtils.concat(new StringBuilder(), photoApi.userInfo.intranetUrl, "eclassappapi/index.php"), encodedRequest,
                        new SharedHandler(21, photoApi, photo, false), new TaggedWrapper(photoApi, 20));
                // 20-second timeout and one retry, as in DigitalChannelFragment.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
                AudioPlayer.getInstance(photoApi.app).addToRequestQueue(jsonRequest);
                break;
            }

            case 3: {
                Intent intent = new Intent(this.fragment.getActivity(), DC2CommentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("AppAccountID", this.fragment.appAccountId);
                bundle.putInt("AppStudentID", this.fragment.appStudentId);
                bundle.putInt("AppPhotoID", this.fragment.appPhotoId);
                bundle.putInt("PhotoID", this.fragment.photoId);
                intent.putExtras(bundle);
                // startActivityForResult on the fragment, with request code 101, sends the comment
                // screen's result back to this fragment's onActivityResult.
                this.fragment.startActivityForResult(intent, 101);
                break;
            }

            default: {
                PopupMenu popup = new PopupMenu(this.fragment.getActivity(), view);
                // Any type other than "Photo" goes through the video download permission.
                boolean isPhoto = this.fragment.photo.type.equals("Photo");
                Menu menu = popup.getMenu();
                if (isPhoto) {
                    if (this.fragment.allowDownloadPhoto) {
                        // Items are added by title only, so their ids are Menu.NONE and the click
                        // callback must tell them apart by title.
                        menu.add(R.string.download);
                    }
                } else {
                    if (this.fragment.allowDownloadVideo) {
                        menu.add(R.string.download);
                    }
                }
                // Same rule as the tab layout in DigitalChannelFragment: more info is hidden only
                // for a kindergarten school with channels disabled.
                if (!this.fragment.settings.schoolType.equals("K") || this.fragment.digitalChannelsEnabled) {
                    menu.add(R.string.more_info);
                }
                popup.setOnMenuItemClickListener(new MultiCallback(this.fragment, 7));
                popup.show();
                break;
            }
        }

    }
}
