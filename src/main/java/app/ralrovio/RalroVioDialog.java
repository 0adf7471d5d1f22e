/*
 * Shows one lesson's attendance record in a dialog with no title bar. The caller passes the record
 * as fragment arguments, and onCreate copies them into the public fields. onCreateView inflates
 * the layout. onViewCreated then binds the fields to the views and uses the numeric status code to
 * pick the status label, icon and reason background. Tapping the cancel icon dismisses the dialog.
 */
package app.ralrovio;


import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ralravik.eclass.R;

public class RalroVioDialog extends DialogFragment implements View.OnClickListener {

    // UI components
    public TextView titleDateView;
    /**
     * Its click listener is this dialog, set at the end of onViewCreated, and onClick dismisses
     * the dialog when it is tapped.
     */
    public ImageView cancelView;
    public TextView lessonNumView, subjectView, timeView, locationView;
    /**
     * Status 1 does not set an icon, so it keeps the layout's default icon; every other handled
     * code replaces it.
     */
    public ImageView statusIconView;
    public TextView statusView;
    public TextView statusReasonView;
    /**
     * Hidden for status 1 and status 7, which show no reason; for other codes it keeps the
     * layout's visibility.
     */
    public RelativeLayout statusReasonLayout;

    // variables
    public String date;
    /**
     * These fields are filled only from the arguments in onCreate. A missing string key leaves
     * null, which TextView.setText shows as empty text.
     */
    public String lessonNum;
    public String subject;
    public String time;
    public String location;
    /**
     * onViewCreated handles codes 1 to 11. Code 0 is what getInt returns when the key is absent;
     * it and any other value match no branch, so the status views keep their layout defaults.
     */
    public int status;
    /**
     * Read only when status is 3, and then it must be non-null because equals is called on it.
     */
    public String statusName;
    public String reason;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Window features must be requested before content is set. Doing it here, before the
        // fragment's view becomes the dialog content, removes the title bar without an exception.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the cancel icon is given this listener, so any other id falls to default and does
        // nothing.
        switch (v.getId()) {
            case R.id.iv_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments returns null when the dialog was created without a bundle, and the fields
        // then keep their defaults: null strings and status 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            date = bundle.getString("Date");
            lessonNum = bundle.getString("LessonNum");
            subject = bundle.getString("Subject");
            time = bundle.getString("Time");
            location = bundle.getString("Location");
            // map the status index to its status code
            status = bundle.getInt("Status");
            statusName = bundle.getString("StatusName");
            reason = bundle.getString("Reason");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // dialog itself.
        return inflater.inflate(R.layout.lesson_attendance_dialog, container, false);
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up here, after onCreate has filled the fields, so the binding below
        // sees the argument values.
        titleDateView = view.findViewById(R.id.tv_title_date);
        cancelView = view.findViewById(R.id.iv_cancel);
        lessonNumView = view.findViewById(R.id.tv_lesson_num);
        subjectView = view.findViewById(R.id.tv_subject);
        timeView = view.findViewById(R.id.tv_time);
        locationView = view.findViewById(R.id.tv_location);
        statusIconView = view.findViewById(R.id.iv_status);
        statusView = view.findViewById(R.id.tv_status);
        statusReasonView = view.findViewById(R.id.tv_status_reason);
        statusReasonLayout = view.findViewById(R.id.rl_status_reason);

        titleDateView.setText(date);
        lessonNumView.setText(lessonNum);
        subjectView.setText(subject);
        timeView.setText(time);
        locationView.setText(location);
        // The reason text is set for every status, including those whose reason row is hidden
        // below.
        statusReasonView.setText(reason);
        // Every branch sets the status label, and most also swap the icon and the reason
        // background. For example, status 4 shows the outing label, the outing icon and the outing
        // background.
        if (status == 1) { // On-time
            statusView.setText(R.string.lesson_attendance_on_time);
            statusReasonLayout.setVisibility(View.GONE);
        } else if (status == 2) { // Late
            statusView.setText(R.string.lesson_attendance_late);
            statusIconView.setImageResource(R.drawable.lesson_attendance_late);
            statusReasonView.setBackgroundResource(R.drawable.lesson_attendance_status_reason_late);
            // setAlpha takes 0 to 255, so 26 leaves the background about 10% opaque (26 / 255 ≈
            // 0.10). This gives a faint tint behind the reason text.
            statusReasonView.getBackground().setAlpha(26);
        } else if (status == 3) { // Absent
            // Exactly "Leave" picks the approved-absence label, and any other name picks the plain
            // absent label. A null statusName throws NullPointerException here.
            if (statusName.equals("Leave")) {
                statusView.setText(R.string.lesson_attendance_absent_approved);
            } else {
                statusView.setText(R.string.lesson_attendance_absent);
            }
            statusIconView.setImageResource(R.drawable.lesson_attendance_absent);
            statusReasonView.setBackgroundResource(R.drawable.lesson_attendance_status_reason_absent);
            statusReasonView.getBackground().setAlpha(26);
        } else if (status == 4) { // Outing
            statusView.setText(R.string.lesson_attendance_outing);
            statusIconView.setImageResource(R.drawable.lesson_attendance_outing);
            statusReasonView.setBackgroundResource(R.drawable.lesson_attendance_status_reason_outing);
            statusReasonView.getBackground().setAlpha(26);
        } else if (status == 5) { // Early Leave
            statusView.setText(R.string.lesson_attendance_early_leave);
            statusIconView.setImageResource(R.drawable.lesson_attendance_early_leave);
            statusReasonView.setBackgroundResource(R.drawable.lesson_attendance_status_reason_early_leave);
            statusReasonView.getBackground().setAlpha(26);
        } else if (status == 6) { // Late and Early Leave
            statusView.setText(R.string.lesson_attendance_late_and_early_leave);
            statusIconView.setImageResource(R.drawable.lesson_attendance_late_and_early_leave);
            statusReasonView.setBackgroundResource(R.drawable.lesson_attendance_status_reason_late_and_early_leave);
            statusReasonView.getBackground().setAlpha(26);
        } else if (status == 7) { // No status
            // Unlike the other branches, this label is a literal string, not a string resource.
            statusView.setText("--");
            statusIconView.setImageResource(R.drawable.lesson_attendance_no_status);
            statusReasonLayout.setVisibility(View.GONE);
        } else if (status == 8) { // Late for split class
            statusView.setText(R.string.lesson_attendance_late_for_split_class);
            statusIconView.setImageResource(R.drawable.lesson_attendance_late_for_split_class);
            statusReasonView.setBackgroundResource(R.drawable.lesson_attendance_status_reason_late_for_split_class_color);
            statusReasonView.getBackground().setAlpha(26);
        } else if (status == 9) { // Medical Leave
            statusView.setText(R.string.lesson_attendance_medical_leave);
            statusIconView.setImageResource(R.drawable.lesson_attendance_medical_leave);
            statusReasonView.setBackgroundResource(R.drawable.lesson_attendance_status_reason_medical_leave_color);
            statusReasonView.getBackground().setAlpha(26);
        } else if (status == 10) { // School Activity
            statusView.setText(R.string.lesson_attendance_school_activity);
            statusIconView.setImageResource(R.drawable.lesson_attendance_school_activity);
            statusReasonView.setBackgroundResource(R.drawable.lesson_attendance_status_reason_school_activity_color);
            statusReasonView.getBackground().setAlpha(26);
        } else if (status == 11) { // Other Approved Event
            statusView.setText(R.string.lesson_attendance_other_approved_event);
            statusIconView.setImageResource(R.drawable.lesson_attendance_other_approved_event);
            statusReasonView.setBackgroundResource(R.drawable.lesson_attendance_status_reason_other_approved_event_color);
            statusReasonView.getBackground().setAlpha(26);
        }


        // The listener is attached last, after every view is bound.
        cancelView.setOnClickListener(this);
    }
}
