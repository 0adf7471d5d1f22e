package com.ralravik.eclass.digitalchannels;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.model.Photo;
import app.audio.AudioPlayer;
import app.background.ViewUtils;
import app.callback.MultiCallback;
import app.net.ToolbarHelper;
import handler.ErrorCallback;

import com.ralravik.eclass.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener per control of PhotoViewFragment. The action picks the behavior: 0 toggles
 * fullscreen, 1 acts on the player, 2 sends a like, 3 opens comments, any other value opens the
 * options menu.
 */
public final class PhotoActionListener implements View.OnClickListener {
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
                // While fullscreen is locked, taps do nothing.
                if (!this.fragment.fullscreenLocked) {
                    // Passes true while the info container is visible and false while it is
                    // hidden, so each tap flips the state.
                    boolean drawerEnable = this.fragment.infoContainer.getVisibility() == View.VISIBLE;
                    this.fragment.setFullscreen(drawerEnable);
                }
                break;

            case 1: {
                androidx.media3.exoplayer.x_2 player = this.fragment.player;
                if (player != null) {
                    player.J0();
                    player.G0(1, true);
                }
                break;
            }

            case 2: {
                PhotoListRequester photoApi = this.fragment.photoApi;
                Photo photo = this.fragment.photo;
                // photoApi, its parent and the fragment's photo must be non-null here.
                int currentUserId = photoApi.parent.id;
                String sessionId = photoApi.sessionId;
                int photoId = photo.photoId;
                JSONObject request = ToolbarHelper.buildBaseRequest(photoApi.app);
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
                // The whole request, including the session id, is encoded before it is sent.
                JSONObject encodedRequest = photoApi.requestEncoder.encode(request.toString());
                W2.i_2 jsonRequest = new W2.i_2(ViewUtils.concat(new StringBuilder(), photoApi.schoolInfo.schoolId, "eclassappapi/index.php"), encodedRequest,
                        new AudioPlayer(21, photoApi, photo, false), new ErrorCallback(photoApi, 20), 0);
                jsonRequest.l = new V2.c_2(20000, 1.0F, 1);
                app.audio.AudioPlayer.getInstance(photoApi.context).addToRequestQueue(jsonRequest);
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
                // The result comes back to the fragment under request code 101.
                this.fragment.startActivityForResult(intent, 101);
                break;
            }

            default: {
                E0.b_2 popup = new E0.b_2(this.fragment.getActivity(), view);
                // Any media type other than "Photo" falls under the video download permission.
                boolean isPhoto = this.fragment.photo.type.equals("Photo");
                o.k menu = (o.k) popup.b;
                if (isPhoto) {
                    if (this.fragment.allowDownloadPhoto) {
                        menu.add(R.string.download);
                    }
                } else {
                    if (this.fragment.allowDownloadVideo) {
                        menu.add(R.string.download);
                    }
                }
                // More info is hidden for kindergarten schools unless digital channels are
                // enabled, matching the tab rule in DigitalChannelFragment.
                if (!this.fragment.settings.typeCode.equals("K") || this.fragment.digitalChannelsEnabled) {
                    menu.add(R.string.more_info);
                }
                popup.e = new MultiCallback(this, 7);
                o.t_2 popupHelper = (o.t_2) popup.d;
                // Throws when no anchor is set. The anchor is the clicked view passed in above.
                if (!popupHelper.b()) {
                    if (popupHelper.e == null) {
                        throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
                    }
                    popupHelper.d(0, 0, false, false);
                }
                break;
            }
        }

    }
}
