/*
 * Shows a PhotoInfoFragment for one photo, using the comment screen's activity_dc2_comment layout
 * for its container. The account, student, app photo and photo ids come from the intent, default
 * to -1, and are forwarded as fragment arguments under the same keys.
 */
package com.ralravik.eclass.digitalchannels;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.model2.AppUtils;

import com.ralravik.eclass.R;

public class DC2MoreInfoActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dc2_comment);

        android.app.ActivityManager.TaskDescription taskDescription = AppUtils.buildTaskDescription();
        setTaskDescription(taskDescription);

        // Every id keeps -1 when the intent has no extras or lacks that key, and the fragment
        // receives the -1 unchanged.
        int accountId = -1;
        int studentId = -1;
        int appPhotoId = -1;
        int photoId = -1;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            accountId = extras.getInt("AppAccountID", -1);
            studentId = extras.getInt("AppStudentID", -1);
            appPhotoId = extras.getInt("AppPhotoID", -1);
            photoId = extras.getInt("PhotoID", -1);
        }

        // Skipped after recreation so the restored PhotoInfoFragment is kept rather than replaced.
        if (savedInstanceState != null) {
            return;
        }

        PhotoInfoFragment infoFragment = new PhotoInfoFragment();
        // Supply arguments
        Bundle data = new Bundle();
        data.putInt("AppAccountID", accountId);
        data.putInt("AppStudentID", studentId);
        data.putInt("AppPhotoID", appPhotoId);
        data.putInt("PhotoID", photoId);
        infoFragment.setArguments(data);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace clears container_frame_layout first, so only this fragment shows there.
        fragmentTransaction.replace(R.id.container_frame_layout, infoFragment, null);
        fragmentTransaction.commit();
    }

}
