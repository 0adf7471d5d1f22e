/*
 * Shows ForwardGroupFragment in fl_frame_layout, handing it the user info id and group message id
 * read from the launching intent under unchanged keys.
 */
package com.ralravik.eclass.groupmessage;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.ralravik.eclass.R;

import app.groupmessage.ForwardGroupFragment;

import app.ui.ActivityHelper;

public class GroupMessageReceiveActivity extends AppCompatActivity {

    /**
     * Both ids default to 0 and keep that value when no extras arrive.
     */
    public int appUserInfoId, groupMessageId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setUp(this);
        setContentView(R.layout.activity_create_new_group);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            appUserInfoId = bundle.getInt("appUserInfoID");
            groupMessageId = bundle.getInt("groupMessageID");
        }

        ForwardGroupFragment frag = new ForwardGroupFragment();
        // Unlike the forward screen, no selectedAppGroupMessageID key is put here, so this
        // fragment receives only two ids.
        Bundle newBundle = new Bundle();
        newBundle.putInt("appUserInfoID", appUserInfoId);
        newBundle.putInt("groupMessageID", groupMessageId);
        frag.setArguments(newBundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Both this screen and the forward screen inflate activity_create_new_group, so both use
        // the same container id.
        transaction.replace(R.id.fl_frame_layout, frag, null);
        transaction.commit();
    }
}
