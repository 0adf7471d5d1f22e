/*
 * Loads homework records and class homework image paths from the fragment's local repository on a
 * background thread, then swaps them into the fragment's list. mode chooses the query and is also
 * written to sortId: 0 and 2 call getHomeworks with false and true, and 1 calls
 * getHomeworksByStartDate. It needs onCreate to have set account, studentId and repository, and
 * onCreateView to have set adapter.
 */
package com.ralravik.eclass.homework;

import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class LoadHomeworkTask extends AsyncTask<Void, Void, ArrayList> {
    public final int mode;
    public final HomeworkFragment fragment;

    public LoadHomeworkTask(HomeworkFragment homeworkFragment, int i) {
        fragment = homeworkFragment;
        mode = i;
    }

    @Override
    public final ArrayList doInBackground(Void[] target) {
        ArrayList dbHomeworkItems = new ArrayList();
        Date currentDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar weekAgoCalendar = Calendar.getInstance();
        weekAgoCalendar.setTime(currentDate);
        // The cutoff is seven days before now, formatted as yyyy-MM-dd.
        weekAgoCalendar.add(Calendar.DAY_OF_YEAR, -7);
        String weekAgoDateString = sdf.format(weekAgoCalendar.getTime());

        HomeworkFragment homeworkFragment = this.fragment;
        ArrayList homeworkItems;
        // A mode outside 0 to 2 loads no homework and leaves sortId unchanged; the images are
        // still added.
        if (mode == 0) {
            homeworkFragment.sortId = 0;
            // Only schoolType P passes the cutoff to the homework query; every other school type
            // passes null instead.
            if (fragment.account.schoolType.equals("P")) {
                homeworkItems = homeworkFragment.repository.getHomeworks(weekAgoDateString, fragment.studentId, false);
            } else {
                homeworkItems = homeworkFragment.repository.getHomeworks(null, fragment.studentId, false);
            }
            dbHomeworkItems.addAll(homeworkItems);
        } else if (mode == 1) {
            homeworkFragment.sortId = 1;
            if (fragment.account.schoolType.equals("P")) {
                homeworkItems = homeworkFragment.repository.getHomeworksByStartDate(fragment.studentId, weekAgoDateString);
            } else {
                homeworkItems = homeworkFragment.repository.getHomeworksByStartDate(fragment.studentId, null);
            }
            dbHomeworkItems.addAll(homeworkItems);
        } else if (mode == 2) {
            homeworkFragment.sortId = 2;
            if (fragment.account.schoolType.equals("P")) {
                homeworkItems = homeworkFragment.repository.getHomeworks(weekAgoDateString, fragment.studentId, true);
            } else {
                homeworkItems = homeworkFragment.repository.getHomeworks(null, fragment.studentId, true);
            }
            dbHomeworkItems.addAll(homeworkItems);
        }

        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        String dateTo = sdf2.format(new Date());
        // Images are always limited to the range from the cutoff through today, and they come
        // after the homework records in the result.
        ArrayList classHwImages = fragment.repository.getClassHwImagePaths(fragment.studentId, weekAgoDateString, dateTo);
        dbHomeworkItems.addAll(classHwImages);
        return dbHomeworkItems;
    }

    @Override
    public final void onPostExecute(ArrayList arrayList) {
        super.onPostExecute(arrayList);
        HomeworkFragment homeworkFragment = this.fragment;
        // onPostExecute runs on the main thread. It clears and refills the same list the adapter
        // holds and then notifies, which replaces all rows at once.
        homeworkFragment.homeworkItems.clear();
        homeworkFragment.homeworkItems.addAll(arrayList);
        homeworkFragment.adapter.notifyDataSetChanged();
    }
}
