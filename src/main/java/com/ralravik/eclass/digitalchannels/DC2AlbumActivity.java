/*
 * Hosts a PhotoListFragment for one album and lets a menu item switch it between a sectioned grid
 * and a list. onCreate reads account, student and album ids from the launching intent and looks up
 * the school and parent in the local database. It picks the toolbar title from the school type and
 * the stored digital-channels setting, then adds the fragment with the same ids as arguments.
 * albumType holds the current view mode and flips on each tap of the change-album-type item.
 */
package com.ralravik.eclass.digitalchannels;

import app.model.BilingualEntry;
import app.model.SchoolInfo;
import app.core.EClassDatabase;
import app.model2.AppUtils;
import app.util4.AppHelpersKt;
import app.ui.ActivityHelper;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.google.android.material.appbar.AppBarLayout;

public class DC2AlbumActivity extends AppCompatActivity {

    /**
     * albumType starts false, and true means the sectioned grid is shown; isDigitalChannelsEnabled
     * is set once in onCreate.
     */
    public boolean albumType, isDigitalChannelsEnabled;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.setUp(this);

        setContentView(R.layout.activity_dc2_view_album);

        AppBarLayout generalAppBar = findViewById(R.id.general_app_bar);
        ActivityHelper.setupAppBar(this, generalAppBar);

        android.app.ActivityManager.TaskDescription taskDescription = AppUtils.buildTaskDescription();
        setTaskDescription(taskDescription);

        // Each id stays -1 when the intent has no extras or lacks that key, and the -1 is passed
        // on unchanged to the fragment.
        int accountId = -1;
        int studentId = -1;
        int appAlbumId = -1;
        int albumId = -1;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            accountId = extras.getInt("AppAccountID", -1);
            studentId = extras.getInt("AppStudentID", -1);
            appAlbumId = extras.getInt("AppAlbumID", -1);
            albumId = extras.getInt("AlbumID", -1);
        }

        EClassDatabase databaseHelper = new EClassDatabase(this);
        SchoolInfo schoolInfo = databaseHelper.getSchoolByCode(databaseHelper.getAccount(accountId).schoolCode);
        BilingualEntry userInfo = databaseHelper.getParentByAccount(accountId);

        // Digital channels toggle, read before it decides the toolbar title
        MyApplication myApp = MyApplication.instance;
        String uiSchoolCode = schoolInfo.schoolCode;
        String uiUserId = "" + userInfo.id;
        String configKey = "DigitalChannelsEnable";
        String configValue = AppUtils.getStoredValue(myApp, configKey, uiSchoolCode, Integer.parseInt(uiUserId));
        // Only the stored string "1" counts as enabled; null or any other value leaves the flag
        // false.
        isDigitalChannelsEnabled = (configValue != null && configValue.equals("1"));

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Type "K" without the setting gets the photo album title; every other case, e.g. type "K"
        // with the setting "1", gets the digital channel title.
        if (schoolInfo.schoolType.equals("K") && !isDigitalChannelsEnabled) {
            toolbar.setTitle(getString(R.string.photo_album));
        } else {
            toolbar.setTitle(getString(R.string.digital_channel));
        }

        MyApplication app = (MyApplication)getApplicationContext();
        AppHelpersKt.accessToolbarTitleView(toolbar);

        // The toolbar must become the action bar before getSupportActionBar returns it for the
        // back-arrow setup below.
        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // After recreation the fragment manager restores the earlier PhotoListFragment, so
        // returning here keeps it instead of replacing it with a fresh one.
        if (savedInstanceState != null) {
            return;
        }

        PhotoListFragment photoListFragment = new PhotoListFragment();
        // Supply arguments
        Bundle data = new Bundle();
        data.putInt("AppAccountID", accountId);
        data.putInt("AppStudentID", studentId);
        data.putInt("AppAlbumID", appAlbumId);
        data.putInt("AlbumID", albumId);
        photoListFragment.setArguments(data);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // container_frame_layout is the same id that onOptionsItemSelected searches to find this
        // fragment again.
        fragmentTransaction.replace(R.id.container_frame_layout, photoListFragment, null);
        fragmentTransaction.commit();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // The mode flips only when the fragment is found, so albumType stays in step with what is
        // shown; e.g. after the first tap albumType is true, the grid is shown and the item gets
        // the thumbnail icon and title.
        if (id == R.id.change_album_type) {
            PhotoListFragment photoListFragment = (PhotoListFragment)getSupportFragmentManager().findFragmentById(R.id.container_frame_layout);
            if (photoListFragment != null) {
                albumType = !albumType;
                if (albumType) {
                    item.setIcon(R.drawable.icon_thumbnail);
                    item.setTitle(getString(R.string.photo_thumbnail));
                    photoListFragment.showSectionedGrid();
                } else {
                    item.setIcon(R.drawable.icon_list);
                    item.setTitle(getString(R.string.photo_list));
                    photoListFragment.loadPhotos();
                }
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
