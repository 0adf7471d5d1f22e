/*
 * Supplies the tabs for ENoticeViewPagerFragment. The page count is fixed at construction, titles
 * come from the host's fields for positions 0 to 2 (other positions get an empty string), and each
 * position gets a new NoticeListFragment carrying the account, the student and the position as
 * PageStatus.
 */
package com.ralravik.eclass.enotice;

import app.background.BackgroundTask;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public final class NoticePagerAdapter extends FragmentStatePagerAdapter {

	public final int numOfTabs;

	public final ENoticeViewPagerFragment fragment;

	public NoticePagerAdapter (ENoticeViewPagerFragment fragment, FragmentManager fm, 
			int numOfTabs) {
		super(fm);
		this.fragment = fragment;
		this.numOfTabs = numOfTabs;
	}

	@Override 
	public final CharSequence getPageTitle(int position) {
		switch(position){
		case 0:
			return fragment.allTabTitle;
			
		case 1:
			return fragment.toBeSignedTitle;
			
		case 2:
			return fragment.starredTitle;
		}
		return "";
	}

	@Override
	public final int getCount() {
		return numOfTabs;
	}

	/*
	 * Return a NoticeListFragment Object for each tab
	 */
	@Override
	public final Fragment getItem(int position) {
		int accountId = fragment.accountId;
		int studentId = fragment.studentId;
		Fragment frag = new NoticeListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("AppAccountID", accountId);
		bundle.putInt("AppStudentID", studentId);
		// The position becomes PageStatus, which selects the empty-state text and image in
		// NoticeListFragment.
		bundle.putInt( "PageStatus", position );
		frag.setArguments(bundle);
		return frag;

	}

	@Override
	public final int getItemPosition(Object object) {
		/*
		 * If the object is a NoticeListFragment, run its background task again.
		 */
		if(object instanceof NoticeListFragment){
			NoticeListFragment frag = (NoticeListFragment)object;
			new BackgroundTask(frag, 12).execute();
		}
		// The inherited default returns POSITION_UNCHANGED, so pages are kept; the branch above
		// only restarts each list's reload.
		return super.getItemPosition(object);
	}

}
