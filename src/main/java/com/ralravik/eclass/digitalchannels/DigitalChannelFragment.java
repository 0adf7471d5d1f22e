/*
 * Hosts the digital channel screen for one account and student. onCreate loads the account,
 * school, parent and student records from the local database, picks two or three tab titles, and
 * starts a photo list sync; when the requester has no API version yet, it first asks the server
 * for one. onCreateView builds a pager driven by those titles and holds swiping and tab taps in a
 * loading state. When the sync ends, onLoaded or onLoadFailed reread the recommended album's
 * photos, refresh every live tab through the pager adapter and release the loading state in
 * finishLoading.
 */
package com.ralravik.eclass.digitalchannels;

import app.model.SchoolInfo;
import app.model.AccountInfo;
import app.model.Album;
import app.model.LocalizedOption;
import app.model.BilingualItem;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import app.core.EClassDatabase;
import app.core.LocalDataStore;
import app.model2.AppUtils;
import app.background.ViewUtils;
import app.audio.AudioPlayer;
import paging.PageChangeHandler;
import app.touch.TouchListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.view.ViewPagerSwipe;
import com.ralravik.eclass.main.MainActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DigitalChannelFragment extends Fragment {
    public MyApplication app;
    public EClassDatabase accountDb;
    public LocalDataStore dataStore;
    public int accountId;
    public int studentId;
    public SchoolInfo schoolInfo;
    public LocalizedOption parent;
    public BilingualItem student;

    public boolean isKindergartenSchool;
    public boolean digitalChannelsEnabled;

    public ViewPagerSwipe viewPager;
    public TabLayout tabLayout;
    public ProgressBar progressBar;
    public DigitalChannelPagerAdapter pagerAdapter;

    public ArrayList albums;
    /**
     * Tab titles in display order. DigitalChannelPagerAdapter builds each tab by comparing these
     * strings with recommendedTitle, photosTitle and albumTitle, so every entry must be one of
     * those three fields.
     */
    public String[] tabTitles;
    public String photosTitle;
    public String albumTitle;
    public String recommendedTitle;
    /**
     * Local id of the student's recommended album, set at the end of onCreate and read by onLoaded
     * and onLoadFailed.
     */
    public int albumId = -1;
    /**
     * Set when the sync is issued and cleared in finishLoading; onCreate only issues a request
     * while it is false.
     */
    public boolean requestStarted = false;

    public DigitalChannelFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onOptionsItemSelected would not receive the home button press that opens
        // the drawer.
        this.setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        // With no arguments both ids stay 0, and the database lookups below run with id 0.
        if (bundle != null) {
            accountId = bundle.getInt("AppAccountID");
            studentId = bundle.getInt("AppStudentID");
        }

        app = (MyApplication) getActivity().getApplicationContext();
        accountDb = new EClassDatabase(getActivity());
        dataStore = new LocalDataStore(getActivity());
        AccountInfo userInfo = accountDb.getAccount(accountId);
        schoolInfo = accountDb.getSchoolByCode(userInfo.schoolCode);
        parent = accountDb.getParentByAccount(accountId);
        student = accountDb.getStudent(studentId);

        recommendedTitle = getString(R.string.recommended_tab_title);
        photosTitle = getString(R.string.photos_tab_title);
        albumTitle = getString(R.string.album_tab_title);

        isKindergartenSchool = schoolInfo.schoolType.equals("K");
        String digitalChannelsEnable = AppUtils.getStoredValue(MyApplication.instance, "DigitalChannelsEnable", schoolInfo.schoolCode, parent.id);

        // Enabled only when the stored value for this school and parent is exactly "1"; a missing
        // value or any other string counts as off.
        digitalChannelsEnabled = digitalChannelsEnable != null && digitalChannelsEnable.equals("1");
        // Example: schoolType "K" with the flag missing or "0" gives two tabs, photos then album.
        // Any other school, or a kindergarten with the flag "1", gets the recommended tab first,
        // for three tabs.
        if (isKindergartenSchool && !digitalChannelsEnabled) {
            tabTitles = (new String[] {photosTitle, albumTitle});
        } else {
            tabTitles = (new String[] {recommendedTitle, photosTitle, albumTitle});
        }

        // Both calls run for the student before any request is issued and before
        // getRecommendedAlbum is read at the end of this method.
        this.dataStore.ensureFavoriteAlbum(this.studentId);
        this.dataStore.ensureRecommendedAlbum(this.studentId);

        PhotoListRequester requester = new PhotoListRequester(app, userInfo, schoolInfo, parent, student);
        requester.emptyStateView = this;
        if (!this.requestStarted) {
            this.requestStarted = true;
            if (requester.encryptionMode == -1) {
                // The API version is not known yet, ask the server for it first
                JSONObject request;
                try {
                    request = new JSONObject();
                    JSONObject body = new JSONObject();
                    body.put("RequestMethod", "ApiRequestVersion");
                    request.put("eClassRequest", body);
                } catch (JSONException e) {
                    e.printStackTrace();
                    request = null;
                }
                String url = ViewUtils.concat(new StringBuilder(), requester.userInfo.intranetUrl, "eclassappapi/index.php");
                // The same handler class, built on the same requester, receives both the server
                // response and any network error.
                JsonObjectRequest jsonRequest = new JsonObjectRequest(url, request, new PhotoListResponseHandler(requester), new PhotoListResponseHandler(requester));
                // Volley's DefaultRetryPolicy here means a 20-second timeout and one retry; the
                // multiplier of 1.0 doubles the timeout to 40 seconds for the retry.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
                // Sent through the request queue of AudioPlayer's shared instance, the same queue
                // PhotoActionListener uses for likes.
                AudioPlayer.getInstance(requester.app).addToRequestQueue(jsonRequest);
            } else {
                requester.requestPhotoList();
            }
        }

        // If no recommended album exists, albumId stays -1 and onLoaded reads with -1.
        Album recommendedAlbum = dataStore.getRecommendedAlbum(studentId);
        if (recommendedAlbum != null) {
            albumId = recommendedAlbum.appAlbumId;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dc2_view_pager, container, false);
        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tab_layout);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        progressBar = view.findViewById(R.id.dc2_webView_progressbar);

        // Same condition as the tab choice in onCreate, so the two-tab kindergarten screen gets
        // the photo album title.
        if (isKindergartenSchool && !digitalChannelsEnabled) {
            toolbar.setTitle(R.string.photo_album);
        } else {
            toolbar.setTitle(R.string.digital_channel);
        }

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The up button is drawn as a menu icon; its press is handled in onOptionsItemSelected.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);

        FragmentManager fragmentManager = this.getChildFragmentManager();
        // pageType 1 makes the adapter build one tab per entry in tabTitles.
        pagerAdapter = new DigitalChannelPagerAdapter(this, fragmentManager, tabTitles, 1);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new PageChangeHandler(this, 2));
        // Loading state: the progress bar is shown, swiping is off and each tab gets
        // TouchListener(1). finishLoading reverses all three.
        progressBar.setVisibility(View.VISIBLE);
        viewPager.setEnableSwipe(false);
        // The first child of TabLayout is the strip that holds one view per tab, so its children
        // are the individual tabs.
        ViewGroup vg = (LinearLayout) tabLayout.getChildAt(0);
        for(int i = 0; i < vg.getChildCount(); i++) {
            View tab = vg.getChildAt(i);
            tab.setOnTouchListener(new TouchListener(1));
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The host must be MainActivity, or this cast fails.
            MainActivity activity = (MainActivity) getActivity();
            activity.openDrawer();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * The photo list sync stored its answer. Notifying the pager makes getItemPosition reload
     * every live tab.
     */
    public void onLoaded() {
        // Requires onCreateView to have run, because pagerAdapter, viewPager and progressBar are
        // used here and in finishLoading.
        this.albums = dataStore.getPhotosByAlbum(albumId);
        pagerAdapter.notifyDataSetChanged();

        // Applies only to the three-tab layout with the recommended tab first, and only when the
        // recommended album has no photos. The pager is then sent to index tabTitles.length, 3 for
        // three tabs, so the empty tab is not shown.
        if (tabTitles.length > 2 && tabTitles[0].equals(recommendedTitle) && this.albums.size() == 0) {
            viewPager.setCurrentItem(tabTitles.length, false);
        }
        finishLoading();
    }

    public void finishLoading() {
        progressBar.setVisibility(View.GONE);
        // Clearing the flag lets the guard in onCreate pass again.
        requestStarted = false;
        viewPager.setEnableSwipe(true);
        ViewGroup vg = (LinearLayout) tabLayout.getChildAt(0);
        for(int i = 0; i < vg.getChildCount(); i++) {
            View tab = vg.getChildAt(i);
            tab.setOnTouchListener(new TouchListener(2));
        }
    }

    /**
     * The photo list sync failed: same steps as onLoaded, so the tabs show what is stored.
     */
    public void onLoadFailed() {
        this.albums = dataStore.getPhotosByAlbum(albumId);
        pagerAdapter.notifyDataSetChanged();

        // Same empty-recommended check as onLoaded, applied to whatever was already stored.
        if (tabTitles.length > 2 && tabTitles[0].equals(recommendedTitle) && this.albums.size() == 0) {
            viewPager.setCurrentItem(tabTitles.length, false);
        }
        finishLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        // Runs on every resume, not only on creation; the host must be MainActivity.
        activity.setCheckedNavItem(24, 0);
    }
}
