/*
 * Shows one image full screen with pinch zoom, and below it the message text and a sender-and-date
 * line that a single tap slides out of view or back in. onCreate reads the image path, source mode
 * and message ID from the arguments. It then looks up the message, its group member and that
 * member's user info through GroupMessageDao. onViewCreated fills the views from those fields and
 * decodes the bitmap. When a source mode is present, the screen also offers a caption field whose
 * send button hands the trimmed caption to MultiCallback.
 */
package com.ralravik.eclass.groupmessage;

import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravik.eclass.R;
import app.groupmessage.MessageImageCallback;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.image.ImageHandler;

import android.widget.EditText;

import app.callback.MultiCallback;
import app.core.GroupMessageDao;
import app.model.GroupMember;
import app.model.GroupUserInfo;
import app.model.ReportRecord;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * A fragment representing an image displayer.
 *
 */
public class GroupMessageImageFragment extends Fragment {

    /**
     * Path of the image file to decode; it stays null when the fragment gets no arguments.
     */
    private String imagePath = null;
    /**
     * Stays 0 when there are no arguments, and the lookup in onCreate is then made with ID 0.
     */
    private int appGroupMessageID;
    private ImageHandler imageHandler;
    private ReportRecord groupMessage;
    private GroupUserInfo senderInfo;
    /**
     * Panel holding the message text and sender line; its visibility is the state that
     * toggleMessageInfo switches on.
     */
    private RelativeLayout messageContainer;
    /** "Camera" or "Album" when the viewer shows a photo about to be sent, null otherwise. */
    public String mode;
    /** The path of the photo about to be sent. */
    public String photoPath;
    /** The screen that receives the photo to send. */
    public MessageImageCallback callback;

    public GroupMessageImageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        if (arguments != null) {
            imagePath = arguments.getString("attachmentPath");
            // The image shown and the photo that may be sent start out as the same path.
            photoPath = imagePath;
            mode = arguments.getString("attachmentSource");
            appGroupMessageID = arguments.getInt("appGroupMessageID", 0);
        }

        // The host activity becomes the callback only when it implements MessageImageCallback;
        // otherwise callback keeps whatever was assigned to the public field.
        if (getActivity() instanceof MessageImageCallback) {
            callback = (MessageImageCallback) getActivity();
        }
        imageHandler = new ImageHandler();
        // The message and its sender as the live login and sync keep them.
        GroupMessageDao groupMessageDao = new GroupMessageDao(getActivity(), 1);
        groupMessage = groupMessageDao.getMessageById(appGroupMessageID);
        if (groupMessage != null) {
            // The message's count field is used as the member ID. If the message or the member is
            // not found, senderInfo stays null and onViewCreated leaves the text views as
            // inflated.
            GroupMember groupMember = groupMessageDao.getMemberById(groupMessage.count);
            if (groupMember != null) {
                senderInfo = groupMessageDao.findUserInfoById(groupMember.userId);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_message_image, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageViewTouch imgContent = (ImageViewTouch) view.findViewById(R.id.iv_touchimageview);

        messageContainer = (RelativeLayout) view.findViewById(R.id.rl_message_content_container);
        TextView messageTextView = (TextView) messageContainer.findViewById(R.id.tv_message_content);
        TextView senderNameTextView = (TextView) messageContainer.findViewById(R.id.tv_sender_name);
        messageTextView.setMovementMethod(new ScrollingMovementMethod());

        // Both lookups in onCreate must have succeeded before any text is filled in.
        if (groupMessage != null && senderInfo != null) {
            String messageContentString = groupMessage.label;
            messageTextView.setText(messageContentString);
            // An empty label hides the message text, so only the sender line remains.
            if (messageContentString.equals("")) {
                messageTextView.setVisibility(View.GONE);
            }

            String senderString = "";
            // The English UI uses englishName and any other language uses chineseName, giving text
            // of the form "name - formatted date".
            if (GlobalFunction.getLanguage().equals("en")) {
                senderString = senderInfo.englishName + " - " + GroupMessageDao.formatDate(groupMessage.date);
            } else {
                senderString = senderInfo.chineseName + " - " + GroupMessageDao.formatDate(groupMessage.date);
            }

            senderNameTextView.setText(senderString);
        }

        // A photo about to be sent gets a caption and a send button that returns it to the chat.
        View captionBar = view.findViewById(R.id.ll_caption_bar);
        // Visibility is decided once, here, from mode, so calling updateMode after the view exists
        // does not show or hide the bar.
        captionBar.setVisibility(mode != null ? View.VISIBLE : View.GONE);
        EditText captionInput = (EditText) view.findViewById(R.id.et_caption);
        // The caption is read and trimmed at tap time, so surrounding spaces are dropped and an
        // all-space caption becomes an empty string.
        view.findViewById(R.id.iv_send_photo).setOnClickListener(
                v -> new MultiCallback(this, 0).returnPhotoResult(captionInput.getText().toString().trim()));

        GlobalFunction.showLog("i", "imagePath", "imagePath: " + imagePath);
        Bitmap bitmap = imageHandler.decodeBitmap(imagePath, 1, 1, true);

        imgContent.setImageBitmap(bitmap, imgContent.getImageViewMatrix(), -1f, -1f);
        // Only a confirmed single tap, not a zoom gesture, toggles the message panel.
        imgContent.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                toggleMessageInfo();
            }
        });
    }

    /** Marks the photo as taken by the camera (true) or picked from the album (false). */
    public void updateMode(boolean camera) {
        mode = camera ? "Camera" : "Album";
    }

    /**
     * A VISIBLE panel slides out. Any other state calls showMessageInfo, which acts only on GONE,
     * so an INVISIBLE panel stays as it is.
     */
    private void toggleMessageInfo() {
        if (messageContainer.getVisibility() == View.VISIBLE) {
            long animationDuration = 500; // 500ms
            hideMessageInfo(animationDuration);
        } else {
            long animationDuration = 500; // 500ms
            showMessageInfo(animationDuration);
        }
    }

    private void showMessageInfo(long animationDuration) {
        if (messageContainer.getVisibility() == View.GONE) {
            // The panel starts one container height below its place and slides up into it over the
            // given duration; setFillAfter keeps the final position.
            TranslateAnimation animate = new TranslateAnimation(0, 0, messageContainer.getHeight(), 0);
            animate.setDuration(animationDuration);
            animate.setFillAfter(true);
            messageContainer.startAnimation(animate);

            // Visibility changes right after the animation starts, so the slide plays on the
            // now-visible view.
            messageContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideMessageInfo(long animationDuration) {
        if (messageContainer.getVisibility() == View.VISIBLE) {
            // Mirrors showMessageInfo: the panel slides down from its place by its own height and
            // is marked GONE as soon as the animation starts.
            TranslateAnimation animate = new TranslateAnimation(0, 0, 0, messageContainer.getHeight());
            animate.setDuration(animationDuration);
            animate.setFillAfter(true);
            messageContainer.startAnimation(animate);

            messageContainer.setVisibility(View.GONE);
        }
    }
}
