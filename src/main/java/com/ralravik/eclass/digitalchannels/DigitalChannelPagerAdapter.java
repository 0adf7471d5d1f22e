/*
 * Supplies pager pages in three modes chosen by pageType. Mode 0 builds one PhotoViewFragment per
 * Photo in an ArrayList hosted by PhotoViewPagerFragment. Mode 1 builds one tab fragment per title
 * in a String[] hosted by DigitalChannelFragment. Any other value returns two fixed pages, which
 * are the items and host objects themselves. items and host are read with casts that must match
 * the mode, so a mismatched pair fails at the cast. In mode 1, getItemPosition also reloads each
 * live tab's data when the pager is notified.
 */
package com.ralravik.eclass.digitalchannels;

import app.model.Photo;
import app.rensatec.AgreementIntroFragment;
import app.rensatec.AgreementSignFragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public final class DigitalChannelPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Mode 0 or 1, or any other value; the one-argument constructor sets 2, which selects the
     * fixed two-page branch.
     */
    public final int pageType;

    public Fragment host;
    public Object items;

    public DigitalChannelPagerAdapter(FragmentManager fm) {
        super(fm);
        this.pageType = 2;
    }

    public DigitalChannelPagerAdapter(Fragment host, FragmentManager fm, Object items, int pageType) {
        super(fm);
        this.pageType = pageType;
        this.host = host;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Any mode other than 0 and 1 always has two pages.
        int count = 2;
        switch (pageType) {
            case 0:
                count = ((ArrayList) items).size();
                break;
            case 1:
                count = ((String[]) items).length;
                break;
        }
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result = null;
        switch (pageType) {
            case 0: {
                ArrayList array = (ArrayList) items;
                // Each page's arguments carry the host's account and student ids plus both the
                // local and the server id of its photo.
                Photo photo = (Photo) array.get(position);
                result = new PhotoViewFragment();
                Bundle args = new Bundle();
                PhotoViewPagerFragment pager = (PhotoViewPagerFragment) host;
                args.putInt("AppAccountID", pager.accountId);
                args.putInt("AppStudentID", pager.studentId);
                args.putInt("AppPhotoID", photo.appPhotoId);
                args.putInt("PhotoID", photo.photoId);
                result.setArguments(args);
                break;
            }
            case 1: {
                String[] array = (String[]) items;
                // Tabs are chosen by comparing title text with the host's three titles; a title
                // that matches none leaves result null. PageStatus is the tab index, so the photos
                // tab gets 0 in the two-tab layout and 1 in the three-tab layout.
                String tabTitle = array[position];
                DigitalChannelFragment pager = (DigitalChannelFragment) host;
                if (tabTitle.equals(pager.recommendedTitle)) {
                    result = new RecommendedPhotoListFragment();
                    Bundle args = new Bundle();
                    args.putInt("AppAccountID", pager.accountId);
                    args.putInt("AppStudentID", pager.studentId);
                    args.putInt("PageStatus", position);
                    // Makes RecommendedPhotoListFragment look up the recommended album itself,
                    // because no AppAlbumID is passed.
                    args.putBoolean("IsRecommendedAlbum", true);
                    result.setArguments(args);
                } else if (tabTitle.equals(pager.photosTitle)) {
                    result = new PhotoListFragment();
                    Bundle args = new Bundle();
                    args.putInt("AppAccountID", pager.accountId);
                    args.putInt("AppStudentID", pager.studentId);
                    args.putInt("PageStatus", position);
                    result.setArguments(args);
                } else if (tabTitle.equals(pager.albumTitle)) {
                    result = new DC2AlbumListFragment();
                    Bundle args = new Bundle();
                    args.putInt("AppAccountID", pager.accountId);
                    args.putInt("AppStudentID", pager.studentId);
                    args.putInt("PageStatus", position);
                    result.setArguments(args);
                }
                break;
            }
            default:
                // In this mode items is the first page and host the second, not a list and a
                // parent.
                switch (position) {
                    case 0:
                        result = (AgreementIntroFragment) items;
                        break;

                    case 1:
                        result = (AgreementSignFragment) host;
                        break;
                }
                break;
        }
        return result;
    }

    @Override
    public int getItemPosition(Object object) {
        switch (pageType) {
            case 1:
                if (object instanceof RecommendedPhotoListFragment) {
                    // Each tab type has its own refresh method; fragments of any other type are
                    // left untouched.
                    RecommendedPhotoListFragment fragment = (RecommendedPhotoListFragment) object;
                    fragment.reloadPhotos();
                } else if (object instanceof PhotoListFragment) {
                    PhotoListFragment fragment = (PhotoListFragment) object;
                    fragment.loadPhotos();
                } else if (object instanceof DC2AlbumListFragment) {
                    DC2AlbumListFragment fragment = (DC2AlbumListFragment) object;
                    fragment.reloadAlbums();
                }
                return super.getItemPosition(object);
            default:
                return super.getItemPosition(object);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Mode 1 returns the tab title. Other modes fall back to PagerAdapter, which returns null,
        // so TabLayout shows no text.
        CharSequence result = "";
        switch (pageType) {
            case 1:
                String[] tabTitles = (String[]) items;
                result = tabTitles[position];
                break;
            default:
                result = super.getPageTitle(position);
                break;
        }
        return result;
    }
}
