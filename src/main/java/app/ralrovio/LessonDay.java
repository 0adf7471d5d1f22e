/*
 * Fills a RecyclerView with one row per lesson. onCreateViewHolder inflates the row layout and
 * stores its four views in the holder once, so binding does no lookups. onBindViewHolder then
 * writes one RalroVio's number, subject name, time and status icon into those views. statusIcon
 * turns the status number into a drawable. Each row gets a ClickListener in mode 0 that carries
 * this adapter, the lesson and the holder.
 */
package app.ralrovio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.model.RalroVio;
import app.model2.AppUtils;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import java.util.ArrayList;

/**
 * The lessons of the day picked in the lesson attendance calendar: number, subject, time and an
 * icon for the attendance status. A tap opens the lesson's details (ClickListener mode 0), whose
 * title names the weekday held in weekday (org.threeten.bp.DayOfWeek values, Monday 1 to Sunday 7).
 */
public final class LessonDay extends RecyclerView.Adapter<LessonViewHolder> {
    public ArrayList items;
    public MyApplication app;
    public int weekday;

    @Override
    public int getItemCount() {
        // A null items list shows as an empty list instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public LessonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lesson_attendance_item, parent, false);
        LessonViewHolder holder = new LessonViewHolder(view);
        // dateText holds the lesson-number view, not a date.
        holder.dateText = view.findViewById(R.id.tv_lesson_num);
        holder.subjectText = view.findViewById(R.id.tv_lesson_subject);
        holder.timeText = view.findViewById(R.id.tv_lesson_time);
        holder.statusIcon = view.findViewById(R.id.iv_lesson_status);
        return holder;
    }

    @Override
    public void onBindViewHolder(LessonViewHolder holder, int position) {
        // items is a raw list, so each element must be a RalroVio or this cast throws
        // ClassCastException.
        RalroVio lesson = (RalroVio) items.get(position);
        holder.dateText.setText(Integer.toString(lesson.lessonNum));
        // Only the language code "en" picks the English subject name; any other code shows the
        // Chinese name.
        holder.subjectText.setText(AppUtils.getAppLanguage().equals("en") ? lesson.subjectNameEng : lesson.subjectNameCh);
        holder.timeText.setText(lesson.lessonTime);
        holder.statusIcon.setImageResource(statusIcon(lesson.status));
        holder.itemView.setOnClickListener(new ClickListener(this, lesson, holder, 0));
    }

    /** The same icons as the lesson's detail dialog, by DutyStatus. */
    public static int statusIcon(int status) {
        // Any status without a case (0, 7, 12 and above, or negatives) falls to the no-status
        // icon; for example, status 7 gives lesson_attendance_no_status.
        switch (status) {
            case 2: return R.drawable.lesson_attendance_late;
            case 3: return R.drawable.lesson_attendance_absent;
            case 4: return R.drawable.lesson_attendance_outing;
            case 5: return R.drawable.lesson_attendance_early_leave;
            case 6: return R.drawable.lesson_attendance_late_and_early_leave;
            case 8: return R.drawable.lesson_attendance_late_for_split_class;
            case 9: return R.drawable.lesson_attendance_medical_leave;
            case 10: return R.drawable.lesson_attendance_school_activity;
            case 11: return R.drawable.lesson_attendance_other_approved_event;
            case 1: return R.drawable.lesson_attendance_on_time;
            default: return R.drawable.lesson_attendance_no_status;
        }
    }
}
