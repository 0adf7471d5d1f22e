/*
 * Shows GroupMessageInfoFragment in fl_frame_layout and passes the launching intent's extras
 * straight through as its arguments, without reading or renaming any key.
 */
package com.ralravik.eclass.groupmessage;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.ralravik.eclass.R;

import app.groupmessage.GroupMessageInfoFragment;

import app.ui.ActivityHelper;

public class MessageGroupInfoActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setUp(this);
        setContentView(R.layout.activity_message_group_info);
        Bundle bundle = getIntent().getExtras();
        GroupMessageInfoFragment frag = new GroupMessageInfoFragment();
        // When the intent has no extras this bundle is null, so the fragment starts with no
        // arguments.
        frag.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_frame_layout, frag, null);
        transaction.commit();
    }
}
