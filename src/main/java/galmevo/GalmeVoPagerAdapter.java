/*
 * Supplies the 13 month pages. Position p maps to the month p - 12 months from today, so position
 * 12 is the current month and position 0 is the same month a year earlier. getItem passes that
 * year and 0-based month, plus the parent's account and student ids, as fragment arguments.
 * getPageTitle formats the same month as "month/year" with a 1-based month.
 */
package galmevo;

import app.background.SyncTask;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.Calendar;

public final class GalmeVoPagerAdapter extends FragmentStatePagerAdapter
{
	public final GalmeVoFragment parent_;

	public GalmeVoPagerAdapter(final GalmeVoFragment parent, final FragmentManager fragmentManager)
	{
		super(fragmentManager, 0);
		parent_ = parent;
	}

	@Override
	public final CharSequence getPageTitle(final int position)
	{
		final Calendar calendar = Calendar.getInstance();
		// Calendar.add rolls the year over: position 10 goes back two months, so month 0 of Y
		// gives month 10 of Y-1 and the title "11/Y-1".
		calendar.add(Calendar.MONTH, position - 12);
		final int year = calendar.get(Calendar.YEAR);
		final Calendar calendar2 = Calendar.getInstance();
		calendar2.add(Calendar.MONTH, position - 12);
		final int month = calendar2.get(Calendar.MONTH);
		final StringBuilder sb = new StringBuilder();
		sb.append(month + 1);
		sb.append("/");
		sb.append(year);
		return sb.toString();
	}

	@Override
	public final Fragment getItem(final int position)
	{
		// Positions outside 0 to 12 get no fragment.
		if (position < 0 || position >= 13) {
			return null;
		}
		final Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, position - 12);
		final int year = calendar.get(Calendar.YEAR);
		final Calendar calendar2 = Calendar.getInstance();
		calendar2.add(Calendar.MONTH, position - 12);
		final int month = calendar2.get(Calendar.MONTH);
		final Bundle args = new Bundle();
		args.putInt("Year", year);
		args.putInt("Month", month);
		args.putInt("AppAccountID", parent_.accountId);
		args.putInt("AppStudentID", parent_.studentId);
		
		final Fragment pageFormat = new GalmeVoMonthFragment();
		pageFormat.setArguments(args);
		return pageFormat;
	}

	@Override
	public final void restoreState(final Parcelable state, final ClassLoader loader)
	{
		try {
			// Any NullPointerException or IllegalStateException from restoring saved page state is
			// printed and ignored instead of being thrown.
			super.restoreState(state, loader);
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final int getCount()
	{
		// Must stay equal to the 13 used by getItem, the load task's loadCount and the cleanup in
		// GalmeVoFragment.
		return 13;
	}

	@Override
	public final int getItemPosition(final Object object)
	{
		// Called for each page when the adapter is notified, so every month page starts its own
		// SyncTask. The default result, POSITION_UNCHANGED, keeps the existing fragments.
		if (object instanceof GalmeVoMonthFragment) {
			final GalmeVoMonthFragment fragment = (GalmeVoMonthFragment) object;
			new SyncTask(fragment).execute();
		}
		return super.getItemPosition(object);
	}
}
