/*
 * Hosts ForwardGroupFragment2 in the shared frame layout. It relays the user info id, the selected
 * group message id and the group message id from the launching intent into the fragment's
 * arguments under the same keys.
 */
package com.ralravik.eclass.groupmessage;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.ralravik.eclass.R;

import app.groupmessage.ForwardGroupFragment2;

import app.ui.ActivityHelper;

public class GroupMessageForwardActivity extends AppCompatActivity {

    /**
     * Each id stays 0 when the intent has no extras, and that 0 is still passed on to the
     * fragment.
     */
    public int appUserInfoId, selectedAppGroupMessageId, groupMessageId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setUp(this);
        setContentView(R.layout.activity_create_new_group);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            appUserInfoId = bundle.getInt("appUserInfoID");
            selectedAppGroupMessageId = bundle.getInt("selectedAppGroupMessageID");
            groupMessageId = bundle.getInt("groupMessageID");
        }

        ForwardGroupFragment2 frag = new ForwardGroupFragment2();
        Bundle newBundle = new Bundle();
        newBundle.putInt("appUserInfoID", appUserInfoId);
        newBundle.putInt("selectedAppGroupMessageID", selectedAppGroupMessageId);
        newBundle.putInt("groupMessageID", groupMessageId);
        frag.setArguments(newBundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // savedInstanceState is not checked, so every onCreate, including a recreation, installs a
        // fresh fragment in fl_frame_layout.
        transaction.replace(R.id.fl_frame_layout, frag, null);
        transaction.commit();
    }
}
