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
import com.ralravik.eclass.includes.database.GroupMessageSQLiteHandler;
import com.ralravik.eclass.includes.image.ImageHandler;
import com.ralravik.eclass.utils.GroupMember;
import com.ralravik.eclass.utils.GroupMessage;
import com.ralravik.eclass.utils.GroupMessageUserInfo;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * A fragment representing an image displayer.
 *
 */
public class GroupMessageImageFragment extends Fragment {

    private String imagePath = null;
    private int appGroupMessageID;
    private ImageHandler imageHandler;
    private GroupMessage groupMessage;
    private GroupMessageUserInfo senderInfo;
    private GroupMessageSQLiteHandler groupMessageSQLiteHandler;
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
            photoPath = imagePath;
            mode = arguments.getString("attachmentSource");
            appGroupMessageID = arguments.getInt("appGroupMessageID", 0);
        }

        if (getActivity() instanceof MessageImageCallback) {
            callback = (MessageImageCallback) getActivity();
        }
        imageHandler = new ImageHandler();
        groupMessageSQLiteHandler = new GroupMessageSQLiteHandler(getActivity());

        groupMessage = groupMessageSQLiteHandler.getGroupMessage(appGroupMessageID);
        if (groupMessage != null) {
            GroupMember groupMember = groupMessageSQLiteHandler.getGroupMember(groupMessage.getSenderAppMemberID());
            if (groupMember != null) {
                senderInfo = groupMessageSQLiteHandler.getUserInfoByAppUserInfoID(groupMember.getAppUserInfoID());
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

        if (groupMessage != null && senderInfo != null) {
            String messageContentString = groupMessage.getMessageContent();
            messageTextView.setText(messageContentString);
            if (messageContentString.equals("")) {
                messageTextView.setVisibility(View.GONE);
            }

            String senderString = "";
            if (GlobalFunction.getLanguage().equals("en")) {
                senderString = senderInfo.getEnglishName() + " - " + groupMessageSQLiteHandler.dateToString(groupMessage.getDateInput());
            } else {
                senderString = senderInfo.getChineseName() + " - " + groupMessageSQLiteHandler.dateToString(groupMessage.getDateInput());
            }

            senderNameTextView.setText(senderString);
        }

        GlobalFunction.showLog("i", "imagePath", "imagePath: " + imagePath);
        Bitmap bitmap = imageHandler.decodeBitmap(imagePath, 1, 1, true);

        imgContent.setImageBitmap(bitmap, imgContent.getImageViewMatrix(), -1f, -1f);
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
            TranslateAnimation animate = new TranslateAnimation(0, 0, messageContainer.getHeight(), 0);
            animate.setDuration(animationDuration);
            animate.setFillAfter(true);
            messageContainer.startAnimation(animate);

            messageContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideMessageInfo(long animationDuration) {
        if (messageContainer.getVisibility() == View.VISIBLE) {
            TranslateAnimation animate = new TranslateAnimation(0, 0, 0, messageContainer.getHeight());
            animate.setDuration(animationDuration);
            animate.setFillAfter(true);
            messageContainer.startAnimation(animate);

            messageContainer.setVisibility(View.GONE);
        }
    }
}
