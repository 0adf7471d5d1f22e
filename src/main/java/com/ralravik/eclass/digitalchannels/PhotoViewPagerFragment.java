/*
 * Shows a swipeable sequence of stored photos, one PhotoViewFragment per page, starting at a
 * chosen photo. onCreate reads the arguments and creates the photos list, and onCreateView hands
 * that same list to the adapter. onViewCreated then refills it in place from the local store and
 * moves the pager, so reassigning the list instead of refilling it would detach it from the
 * adapter. The photos tab shows the student's favorite album followed by the other photos; any
 * other caller shows one album.
 */
package com.ralravik.eclass.digitalchannels;

import app.core.LocalDataStore;
import app.model.Album;
import app.model.Photo;
import app.background.TaskDispatcher;
import paging.PageChangeHandler;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.ralravik.eclass.R;

import java.util.ArrayList;

public class PhotoViewPagerFragment extends Fragment {
    public ViewPager viewPager;
    public ArrayList photos;
    public LocalDataStore dataStore;
    /**
     * Every id argument falls back to -1 when missing.
     */
    public int albumId = -1;
    public int appAlbumId;
    public int initialPhotoId;
    public boolean isPhotosTab;
    public int studentId;
    public int accountId;
    public DigitalChannelPagerAdapter pagerAdapter;

    public final PageChangeHandler pageChangeListener = new PageChangeHandler(this, 1);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            isPhotosTab = args.getBoolean("IsPhotosTab", false);
            appAlbumId = args.getInt("AppAlbumID", -1);
            albumId = args.getInt("AlbumID", -1);
            accountId = args.getInt("AppAccountID", -1);
            studentId = args.getInt("AppStudentID", -1);
            initialPhotoId = args.getInt("InitialPhotoID", -1);
        }
        dataStore = new LocalDataStore(getActivity());
        photos = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dc2_photo_view_pager, container, false);
        viewPager = view.findViewById(R.id.view_pager);

        FragmentManager fragmentManager = this.getChildFragmentManager();
        pagerAdapter = new DigitalChannelPagerAdapter(this, fragmentManager, photos, 0);
        viewPager.setAdapter(pagerAdapter);
        // Keeps three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.post(new TaskDispatcher(this, 28));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // load photos
        if (isPhotosTab) {
            Album favoriteAlbum = dataStore.getFavoriteAlbum(studentId);
            ArrayList tmpPhotos = dataStore.getPhotosByAlbum(favoriteAlbum.appAlbumId);
            ArrayList<Photo> otherPhotos = dataStore.getOtherPhotos(studentId);
            photos.clear();
            // Favorite album photos come first, then the rest from getOtherPhotos.
            photos.addAll(tmpPhotos);
            photos.addAll(otherPhotos);
        } else {
            // The server album id is resolved against the local store first; if an album is found,
            // its local id is used, otherwise AppAlbumID. Example: AlbumID maps to a stored album
            // with local id 5 while AppAlbumID is 3, so album 5 is loaded; with no match, album 3
            // is loaded.
            Album album = dataStore.getAlbumByStudentAndAlbumId(studentId, albumId);
            ArrayList<Photo> tmpPhotos;
            if (album != null) {
                if (album.appAlbumId != appAlbumId) {
                    tmpPhotos = dataStore.getPhotosByAlbum(album.appAlbumId);
                } else {
                    tmpPhotos = dataStore.getPhotosByAlbum(appAlbumId);
                }
            } else {
                tmpPhotos = dataStore.getPhotosByAlbum(appAlbumId);
            }
            photos.clear();
            photos.addAll(tmpPhotos);
        }
        // Notified before setCurrentItem, so the pager already knows the new page count.
        pagerAdapter.notifyDataSetChanged();
        int initIndex = 0;
        boolean isMatchedId = false;
        // Matches the server photo id, not the local one. With -1, or with no match, initIndex
        // stays 0 and the first photo opens.
        if (initialPhotoId != -1) {
            for (int i = 0; i < photos.size(); i++) {
                Photo photo = (Photo) photos.get(i);
                if (photo.photoId == this.initialPhotoId) {
                    initIndex = i;
                    isMatchedId = true;
                    break;
                }
            }
        }

        if (isMatchedId) {
            viewPager.setCurrentItem(initIndex, false);
        } else {
            viewPager.setCurrentItem(initIndex, false);
        }
    }
}
