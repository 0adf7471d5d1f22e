/*
 * Handles a click on one of several list rows. It casts the stored holder, data and extra objects
 * according to mode, then opens the matching target: a lesson detail dialog, a pushed module, the
 * main activity for a chosen account, or a photo callback. The casts run only at click time, so
 * wrong types surface as ClassCastException then.
 */
package app.ralrovio;

import app.epayment.MixedListAdapter;

import app.notification.NoticeListAdapter;
import app.notification.PushMessageFragment;

import app.model.AccountInfo;
import app.model.BilingualItem;
import app.model.RalroVio;
import app.model.Photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ralravik.eclass.R;
import com.ralravik.eclass.digitalchannels.PhotoGridAdapter;
import com.ralravik.eclass.digitalchannels.PhotoListFragment;
import com.ralravik.eclass.digitalchannels.PhotoViewHolder2;
import com.ralravik.eclass.main.MainActivity;

import app.account.AccountFragment;

import app.model2.AppUtils;

import org.threeten.bp.DayOfWeek;

/**
 * The mode decides the types of holder, data and extra. 0 expects LessonDay, RalroVio and
 * LessonViewHolder. 1 expects NoticeListAdapter, a numeric String and a String. 2 expects
 * MixedListAdapter, AccountInfo and BilingualItem. Any other mode expects PhotoGridAdapter,
 * PhotoViewHolder2 and Photo.
 */
public final class ClickListener implements View.OnClickListener {
    /**
     * Set once at construction. It selects the switch branch and so decides how the three Object
     * fields are cast.
     */
    public final int mode;
    public final Object holder;
    public final Object data;
    public final Object extra;

    public ClickListener(Object holder, Object data, Object extra, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                String selectedLessonName;
                // Only the exact language "en" selects subjectNameEng; every other language uses
                // subjectNameCh.
                if (AppUtils.getAppLanguage().equals("en")) {
                    selectedLessonName = ((RalroVio) data).subjectNameEng;
                } else {
                    selectedLessonName = ((RalroVio) data).subjectNameCh;
                }

                final RalroVioDialog dialog = new RalroVioDialog();
                Bundle bundle = new Bundle();
                // Maps the holder's weekday number onto threeten DayOfWeek values, which run from
                // 1 for Monday to 7 for Sunday. Anything not matching Sunday through Friday,
                // including out-of-range numbers, shows Saturday. For example, weekday 3 gives the
                // lesson date, then " (", the Wednesday string and ")".
                String str = ((RalroVio) data).lessonDate + " (" + ((((LessonDay) holder).weekday == DayOfWeek.SUNDAY.getValue()) ? ((LessonDay) holder).app.getString(R.string.sunday) : (((LessonDay) holder).weekday == DayOfWeek.MONDAY.getValue()) ? ((LessonDay) holder).app.getString(R.string.monday) : (((LessonDay) holder).weekday == DayOfWeek.TUESDAY.getValue()) ? ((LessonDay) holder).app.getString(R.string.tuesday) : (((LessonDay) holder).weekday == DayOfWeek.WEDNESDAY.getValue()) ? ((LessonDay) holder).app.getString(R.string.wednesday) : (((LessonDay) holder).weekday == DayOfWeek.THURSDAY.getValue()) ? ((LessonDay) holder).app.getString(R.string.thursday) : (((LessonDay) holder).weekday == DayOfWeek.FRIDAY.getValue()) ? ((LessonDay) holder).app.getString(R.string.friday) : ((LessonDay) holder).app.getString(R.string.saturday)) + ")";
                bundle.putString("Date", str);
                // lessonNum is stored as a string. Status is the only key in this bundle written
                // with putInt.
                bundle.putString("LessonNum", Integer.toString(((RalroVio) data).lessonNum));
                bundle.putString("Subject", selectedLessonName);
                bundle.putString("Time", ((RalroVio) data).lessonTime);
                // Repeats the exact "en" test used for the subject name.
                bundle.putString("Location", AppUtils.getAppLanguage().equals("en") ? ((RalroVio) data).locationEng : ((RalroVio) data).locationCh);
                bundle.putInt("Status", ((RalroVio) data).status);
                bundle.putString("StatusName", ((RalroVio) data).statusName);
                bundle.putString("Reason", ((RalroVio) data).reason);
                dialog.setArguments(bundle);
                // The row view's context must be a FragmentActivity to supply a fragment manager;
                // any other context fails this cast.
                FragmentActivity activity = (FragmentActivity) (((LessonViewHolder) extra).itemView.getContext());
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                dialog.show(fragmentManager, null);
                return;
            case 1:
                // The data string must hold a decimal int. Anything else, or null, throws
                // NumberFormatException before any module opens.
                int value = Integer.parseInt((String) data);
                PushMessageFragment.openModule((PushMessageFragment) ((NoticeListAdapter) holder).fragmentOrFilter, (String) extra, value);
                return;
            case 2:
                // getActivity returns null once the fragment is detached, so this path needs the
                // account fragment to still be attached.
                Intent mainActivityIntent = new Intent(((AccountFragment) ((MixedListAdapter) holder).host).getActivity().getApplicationContext(), MainActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putInt("AppAccountID", ((AccountInfo) data).appAccountId);
                // The student ID comes from the BilingualItem typeCode, while the account ID comes
                // from AccountInfo.
                bundle2.putInt("AppStudentID", ((BilingualItem) extra).typeCode);
                mainActivityIntent.putExtras(bundle2);
                ((AccountFragment) ((MixedListAdapter) holder).host).startActivity(mainActivityIntent);
                ((AccountFragment) ((MixedListAdapter) holder).host).getActivity().overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
                return;
            default:
                // getAdapterPosition returns NO_POSITION (-1) if the row is no longer bound, and
                // that value is passed on unchanged.
                int pos = ((PhotoViewHolder2) data).getAdapterPosition();
                PhotoListFragment owner = ((PhotoGridAdapter) holder).owner;
                // With no owner fragment, the click is dropped.
                if (owner != null) {
                    owner.onPhotoClick((Photo) extra, pos);
                    return;
                }
                return;
        }
    }
}
