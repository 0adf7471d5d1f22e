/*
 * Opens a PhotoViewPagerFragment starting at one photo, either within an album or in the photos
 * tab. The intent's ids, each -1 when absent, are forwarded as arguments, and whether an album id
 * was given decides which arguments the fragment gets.
 */
package com.ralravik.eclass.digitalchannels;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.model2.AppUtils;
import app.ui.ActivityHelper;

import com.ralravik.eclass.R;

public class DC2ViewPhotoActivity extends AppCompatActivity {

    /**
     * Both fields start at -1 and keep it unless the intent supplies InitialPhotoID or AppAlbumID.
     */
    public int initialPhotoId = -1, appAlbumId = -1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.setUp(this);
        ActivityHelper.applyStyle(this);

        setContentView(R.layout.activity_dc2_view_photo);

        android.app.ActivityManager.TaskDescription taskDescription = AppUtils.buildTaskDescription();
        setTaskDescription(taskDescription);

        int accountId = -1;
        int studentId = -1;
        int albumId = -1;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            accountId = extras.getInt("AppAccountID", -1);
            studentId = extras.getInt("AppStudentID", -1);
            initialPhotoId = extras.getInt("InitialPhotoID", -1);
            appAlbumId = extras.getInt("AppAlbumID", -1);
            albumId = extras.getInt("AlbumID", -1);
        }

        // After recreation the restored fragment is kept, so no new one is added.
        if (savedInstanceState != null) return;
        PhotoViewPagerFragment photoPageFragment = new PhotoViewPagerFragment();
        // Supply arguments
        Bundle data = new Bundle();
        data.putInt("AppAccountID", accountId);
        data.putInt("AppStudentID", studentId);
        data.putInt("InitialPhotoID", initialPhotoId);
        // Without an album id the fragment gets IsPhotosTab true and no album keys; with one, e.g.
        // AppAlbumID 7, it gets AppAlbumID 7 and AlbumID but no IsPhotosTab entry.
        if (appAlbumId==-1) {
            data.putBoolean("IsPhotosTab", true);
        } else {
            data.putInt("AppAlbumID", appAlbumId);
            data.putInt("AlbumID", albumId);
        }
        photoPageFragment.setArguments(data);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_frame_layout, photoPageFragment, null);
        fragmentTransaction.commit();
    }

}
