/*
 * Lists one album's stored photos in a vertical RecyclerView and shows a placeholder when the
 * album is empty. onCreate builds a PhotoAdapter that shares this fragment's photos list, and
 * reloadPhotos refills that list in place from the local store. reloadPhotos runs when the view is
 * created and again whenever the parent's DigitalChannelPagerAdapter is notified, so the list
 * follows each sync.
 */
package com.ralravik.eclass.digitalchannels;

import app.model.SchoolInfo;
import app.model.AccountInfo;
import app.model.Album;
import app.core.EClassDatabase;
import app.core.LocalDataStore;
import app.photo.PhotoAdapter;
import com.android.volley.toolbox.ImageLoader;
import app.audio.AudioPlayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import java.util.ArrayList;

public class RecommendedPhotoListFragment extends Fragment {
    public EClassDatabase accountDb;
    public LocalDataStore dataStore;
    public int accountId;
    public SchoolInfo schoolInfo;
    public int studentId;
    /**
     * Local album id: the AppAlbumID argument or -1, replaced by the recommended album's id in
     * recommended mode.
     */
    public int albumId;
    public NoPhotoView noPhotoView;
    public RecyclerView recyclerView;
    public PhotoAdapter adapter;
    /**
     * Shared with adapter.photos, so it is only cleared and refilled, never reassigned.
     */
    public ArrayList photos;
    public boolean isRecommendedAlbum;

    public RecommendedPhotoListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication app = (MyApplication) getActivity().getApplicationContext();
        accountDb = new EClassDatabase(getActivity());
        dataStore = new LocalDataStore(getActivity());
        Bundle bundle = getArguments();
        if (bundle != null) {
            accountId = bundle.getInt("AppAccountID");
            studentId = bundle.getInt("AppStudentID");
            bundle.getInt("PageStatus");
            albumId = bundle.getInt("AppAlbumID", -1);
            isRecommendedAlbum = bundle.getBoolean("IsRecommendedAlbum");
        }

        AccountInfo userInfo = accountDb.getAccount(accountId);
        schoolInfo = accountDb.getSchoolByCode(userInfo.schoolCode);
        accountDb.getParentByAccount(accountId);
        accountDb.getStudent(studentId);

        photos = new ArrayList();

        AudioPlayer instance = AudioPlayer.getInstance(this.getActivity().getApplicationContext());
        ImageLoader imageCache = instance.imageLoader;

        adapter = new PhotoAdapter();
        adapter.photos = photos;
        adapter.urlPrefix = schoolInfo.intranetUrl;
        adapter.imageCache = imageCache;
        adapter.fragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dc2_recycler_view, container, false);
        noPhotoView = view.findViewById(R.id.no_photo_view);

        recyclerView = view.findViewById(R.id.recycler_view);
        // Use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        // Hidden until reloadPhotos finds the album empty.
        noPhotoView.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reloadPhotos();
    }

    /**
     * Needs onCreateView to have run, since it uses noPhotoView and the adapter's RecyclerView.
     * The pager calls it through getItemPosition on the tab fragments it holds.
     */
    public void reloadPhotos() {
        // In recommended mode the album id is looked up again on every reload. If no recommended
        // album is stored, the previous albumId, -1 at first, is kept.
        if (isRecommendedAlbum) {
            Album recommendedAlbum = dataStore.getRecommendedAlbum(this.studentId);
            if (recommendedAlbum != null) {
                albumId = recommendedAlbum.appAlbumId;
            }
        }
        ArrayList photos = dataStore.getPhotosByAlbum(albumId);
        this.photos.clear();
        this.photos.addAll(photos);
        adapter.notifyDataSetChanged();
        // An empty result shows the placeholder; any photo hides it.
        if (this.photos.size() > 0) {
            noPhotoView.setVisibility(View.INVISIBLE);
        } else {
            noPhotoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with result code 1 triggers a refresh. The parent's notify reloads
        // every live tab through getItemPosition, this one included.
        if (requestCode == 1) {
            if (resultCode == 1) {
                // Reload Interface
                Fragment parent = this.getParentFragment();
                if (parent instanceof DigitalChannelFragment) {
                    DigitalChannelFragment digitalChannelFragment = (DigitalChannelFragment) parent;
                    digitalChannelFragment.pagerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.dc2_photo_list_fragment_menu, menu);
    }
}
