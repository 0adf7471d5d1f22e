/*
 * Opens GroupMessageImageFragment in fl_image_container. It copies the attachment path, attachment
 * source, received flag and group message id from the launching intent into a new argument bundle.
 * The class is typed as a MessageImageCallback.
 */
package com.ralravik.eclass.groupmessage;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.ralravik.eclass.R;

import com.ralravik.eclass.groupmessage.GroupMessageImageFragment;
import app.groupmessage.MessageImageCallback;

import app.ui.ActivityHelper;

import app.model2.AppUtils;

public class GroupMessageImageActivity extends AppCompatActivity implements MessageImageCallback {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setUp(this);
        setContentView(R.layout.activity_group_message_image);
        setTaskDescription(AppUtils.buildTaskDescription());

        String attachmentPath = null;
        String attachmentSource = null;
        boolean isReceivedMessage = false;
        // -1 survives only when the intent carries no extras; with extras but no appGroupMessageID
        // key, getInt below yields 0 instead.
        int appGroupMessageId = -1;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            attachmentPath = bundle.getString("attachmentPath");
            attachmentSource = bundle.getString("attachmentSource");
            appGroupMessageId = bundle.getInt("appGroupMessageID", 0);
            isReceivedMessage = bundle.getBoolean("isReceive", false);
        }

        GroupMessageImageFragment groupMessageImageFragment = new GroupMessageImageFragment();
        Bundle args = new Bundle();
        args.putString("attachmentPath", attachmentPath);
        args.putString("attachmentSource", attachmentSource);
        args.putBoolean("isReceive", isReceivedMessage);
        args.putInt("appGroupMessageID", appGroupMessageId);

        // Arguments are attached only when a path exists or the message is received; with a null
        // path and isReceive false the fragment starts with no arguments, so its getArguments() is
        // null.
        if (attachmentPath != null) {
            groupMessageImageFragment.setArguments(args);
        } else if (isReceivedMessage) {
            groupMessageImageFragment.setArguments(args);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replacing rather than adding removes any fragment already in the container first.
        transaction.replace(R.id.fl_image_container, groupMessageImageFragment, null);
        transaction.commit();
    }
}
