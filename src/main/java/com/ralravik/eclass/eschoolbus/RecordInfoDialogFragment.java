/*
 * Shows one bus riding record in a dialog with no title and a transparent window: the day with its
 * weekday, then an attend section and a leave section. onCreate takes the record and student IDs
 * from the arguments and loads the matching school_bus_record row into a BusRecord, parsing its
 * date and four times, then keeps it in record. onViewCreated fills the layout from that record.
 * Each section shows either its normal row (line, location, times and a status icon) or its
 * applied-leave row (with an optional reason), chosen by that section's status. Clicks on the
 * cancel button go to a ClickHandler built with this dialog.
 */
package com.ralravik.eclass.eschoolbus;

import app.background.ClickHandler;

import app.model.BusRecord;

import app.core.EClassDatabase;
import app.core.LeaveAttendanceDao;

import app.model2.AppUtils;

import app.net.ToolbarHelper;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RecordInfoDialogFragment extends DialogFragment {

    /**
     * Both IDs stay 0 when the dialog has no arguments, and the query then runs with 0.
     */
    public int studentId = 0;
    public int recordId = 0;
    public LeaveAttendanceDao db;
    public MyApplication app;
    public BusRecord record;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday (1) takes the first entry and Saturday
     * (7) the last.
     */
    public final String[] weekdays = {"日","一","二","三","四","五","六"};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Android requires window features to be requested before the dialog's content is set,
        // which is why this happens in onCreateDialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout's own box visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle mArgs = getArguments();
        if (mArgs != null) {
            recordId = mArgs.getInt("AppSchoolBusRecordID");
            mArgs.getInt("AppAccountID");
            studentId = mArgs.getInt("AppStudentID");
        }

        app = (MyApplication) getActivity().getApplicationContext();

        new EClassDatabase(app);

        // The DAO is opened just below and released at the end of onCreate, so the cursor is read
        // entirely between openDatabase and releaseDatabase.
        db = new LeaveAttendanceDao(app, 2);

        getActivity().getSupportFragmentManager();

        db.openDatabase();
        // The row must match both the record ID and the student ID. Only the first matching row is
        // read, and if none matches, record ends up null.
        String query = "SELECT * FROM school_bus_record WHERE AppSchoolBusRecordID = " + recordId + " AND AppStudentID = " + studentId;
        Cursor cursor = db.database.rawQuery(query, null);
        BusRecord busRecord = null;
        if (cursor.moveToFirst()) {
            int busRecordId = cursor.getInt(cursor.getColumnIndex("AppSchoolBusRecordID"));
            String dateString = ToolbarHelper.getStringColumn(cursor, "Date");
            String attendArriveString = cursor.getString(cursor.getColumnIndex("AttendArriveTime"));
            String attendTakeString = cursor.getString(cursor.getColumnIndex("AttendTakeTime"));
            String leaveArriveString = cursor.getString(cursor.getColumnIndex("LeaveArriveTime"));
            String leaveTakeString = cursor.getString(cursor.getColumnIndex("LeaveTakeTime"));
            String attendReason = ToolbarHelper.getStringColumn(cursor, "AttendReason");
            String attendLocation = ToolbarHelper.getStringColumn(cursor, "AttendRidingLocation");
            String attendLine = ToolbarHelper.getStringColumn(cursor, "AttendSchoolBusLine");
            String leaveReason = ToolbarHelper.getStringColumn(cursor, "LeaveReason");
            String leaveLocation = ToolbarHelper.getStringColumn(cursor, "LeaveRidingLocation");
            String leaveLine = ToolbarHelper.getStringColumn(cursor, "LeaveSchoolBusLine");
            // One formatter parses the date and all four times, which are stored as text in this
            // pattern.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            int attendStatus = 0;
            int leaveStatus = 0;
            int recordStatus = 0;
            Timestamp date = null;
            Timestamp attendArriveTime = null;
            Timestamp attendTakeTime = null;
            Timestamp leaveArriveTime = null;
            Timestamp leaveTakeTime = null;
            // A failure keeps the values read so far and leaves the rest unset.
            try {
                attendStatus = cursor.getInt(cursor.getColumnIndex("AttendStatus"));
                leaveStatus = cursor.getInt(cursor.getColumnIndex("LeaveStatus"));
                recordStatus = cursor.getInt(cursor.getColumnIndex("RecordStatus"));
                date = new Timestamp(format.parse(dateString).getTime());
                // A time column holding SQL null or the literal text "null" leaves its Timestamp
                // null, which the view later shows as "--".
                if (attendArriveString != null && !attendArriveString.equals("null")) {
                    attendArriveTime = new Timestamp(format.parse(attendArriveString).getTime());
                }
                if (attendTakeString != null && !attendTakeString.equals("null")) {
                    attendTakeTime = new Timestamp(format.parse(attendTakeString).getTime());
                }
                if (leaveArriveString != null && !leaveArriveString.equals("null")) {
                    leaveArriveTime = new Timestamp(format.parse(leaveArriveString).getTime());
                }
                if (leaveTakeString != null && !leaveTakeString.equals("null")) {
                    leaveTakeTime = new Timestamp(format.parse(leaveTakeString).getTime());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Built even when parsing stopped partway, so any field not reached keeps its default:
            // null for the timestamps, 0 for the statuses.
            busRecord = new BusRecord(studentId, busRecordId, date, attendArriveTime, attendTakeTime, leaveArriveTime,
                    leaveTakeTime, attendReason, attendLocation, attendLine, leaveReason, leaveLocation, leaveLine,
                    attendStatus, leaveStatus, recordStatus);
        }
        // The cursor is closed before the shared database is released.
        cursor.close();
        LeaveAttendanceDao.releaseDatabase();
        // Stays null when no row matched the query.
        record = busRecord;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout
        return inflater.inflate(R.layout.fragment_eschool_bus_record_info_box, container, false);
    }

    /**
     * Fills the views from the record loaded in onCreate. In each section one row is set GONE and
     * the other VISIBLE, so exactly one of the two shows.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tv_title_date = (TextView) view.findViewById(R.id.txt_eschool_bus_record_dialog_title_date);
        TextView tv_attend_go_line = (TextView) view.findViewById(R.id.iv_eschool_bus_record_to_line_title);
        TextView tv_attend_go_location = (TextView) view.findViewById(R.id.iv_eschool_bus_record_to_location_title);
        TextView tv_attend_go_start_time = (TextView) view.findViewById(R.id.tv_eschool_bus_attend_start_time);
        TextView tv_attend_go_end_time = (TextView) view.findViewById(R.id.tv_eschool_bus_attend_end_time);
        TextView tv_attend_apply_leave_reason_title = (TextView) view.findViewById(R.id.iv_eschool_bus_record_attend_reason_title);
        TextView tv_attend_apply_leave_reason_remark = (TextView) view.findViewById(R.id.iv_eschool_bus_record_attend_reason_remark);
        TextView tv_attend_leave_line = (TextView) view.findViewById(R.id.iv_eschool_bus_record_leave_line_title);
        TextView tv_attend_leave_location = (TextView) view.findViewById(R.id.iv_eschool_bus_record_leave_location_title);
        TextView tv_attend_leave_start_time = (TextView) view.findViewById(R.id.tv_eschool_bus_leave_start_time);
        TextView tv_attend_leave_end_time = (TextView) view.findViewById(R.id.tv_eschool_bus_leave_end_time);
        TextView tv_attend_leave_apply_leave_reason_title = (TextView) view.findViewById(R.id.iv_eschool_bus_record_leave_reason_title);
        TextView tv_attend_leave_apply_leave_reason_remark = (TextView) view.findViewById(R.id.iv_eschool_bus_record_leave_reason_remark);
        ImageView iv_go_status_icon = (ImageView) view.findViewById(R.id.iv_eschool_bus_go_status_icon);
        ImageView iv_leave_status_icon = (ImageView) view.findViewById(R.id.iv_eschool_bus_leave_status_icon);

        LinearLayout attend_normal_row = (LinearLayout) view.findViewById(R.id.eschool_bus_attend_normal_row);
        LinearLayout attend_apply_leave_row = (LinearLayout) view.findViewById(R.id.eschool_bus_attend_apply_leave_row);
        LinearLayout leave_normal_row = (LinearLayout) view.findViewById(R.id.eschool_bus_leave_normal_row);
        LinearLayout leave_apply_leave_row = (LinearLayout) view.findViewById(R.id.eschool_bus_leave_apply_leave_row);

        Calendar c = Calendar.getInstance();
        // Precondition: record and record.date must be non-null, since both are read here without
        // a check.
        c.setTime(record.date);

        // English uses the formatter's own weekday abbreviation. Other languages append an entry
        // from weekdays; for example, Wednesday has DAY_OF_WEEK 4, giving index 3.
        if(AppUtils.getAppLanguage().equals("en"))
            tv_title_date.setText(new SimpleDateFormat("yyyy-MM-dd (EE)").format(record.date));
        else
            tv_title_date.setText(new SimpleDateFormat("yyyy-MM-dd ").format(record.date)+"(" + weekdays[c.get(Calendar.DAY_OF_WEEK)-1] + ")");

        // A 24-hour hour:minute pattern used for all four times.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

        // An attendStatus of 0 selects the applied-leave row; any other value shows the normal
        // row.
        if(record.attendStatus==0)
        {
            attend_normal_row.setVisibility(View.GONE);
            attend_apply_leave_row.setVisibility(View.VISIBLE);

            // A null or empty reason hides only the remark text; the reason title stays visible.
            if(record.attendReason == null || record.attendReason.equals(""))
            {
                tv_attend_apply_leave_reason_remark.setVisibility(View.GONE);
            }
            else
            {
                tv_attend_apply_leave_reason_remark.setText(record.attendReason);
            }

        }
        else
        {
            attend_apply_leave_row.setVisibility(View.GONE);
            attend_normal_row.setVisibility(View.VISIBLE);
            tv_attend_go_line.setText(record.attendSchoolBusLine);
            tv_attend_go_location.setText(record.attendRidingLocation);

            // Both times start as "--", so a missing arrive or take time shows a dash instead of
            // leftover layout text.
            tv_attend_go_start_time.setText("--");
            tv_attend_go_end_time.setText("--");
            if(record.attendArriveTime!=null)
            {
                tv_attend_go_start_time.setText(dateFormat.format(record.attendArriveTime));
            }
            if(record.attendTakeTime!=null)
            {
                tv_attend_go_end_time.setText(dateFormat.format(record.attendTakeTime));
            }

            // Only status 1 gets the green circle; any other non-zero status, such as 2, gets the
            // empty circle.
            if(record.attendStatus==1)
            {
                iv_go_status_icon.setImageDrawable(app.getResources().getDrawable(R.drawable.eschool_bus_green_circle));
            }
            else
            {
                iv_go_status_icon.setImageDrawable(app.getResources().getDrawable(R.drawable.eschool_bus_empty_circle));
            }
        }
        // The leave section follows the same rules as the attend section, using the leave status,
        // reason, line, location and times.
        if(record.leaveStatus==0)
        {
            leave_normal_row.setVisibility(View.GONE);
            leave_apply_leave_row.setVisibility(View.VISIBLE);
            if(record.leaveReason == null || record.leaveReason.equals(""))
            {
                tv_attend_leave_apply_leave_reason_remark.setVisibility(View.GONE);
            }
            else
            {
                tv_attend_leave_apply_leave_reason_remark.setText(record.leaveReason);
            }

        }
        else
        {
            leave_apply_leave_row.setVisibility(View.GONE);
            leave_normal_row.setVisibility(View.VISIBLE);
            tv_attend_leave_line.setText(record.leaveSchoolBusLine);
            tv_attend_leave_location.setText(record.leaveRidingLocation);

            // As in the attend section, each missing leave time stays "--".
            tv_attend_leave_start_time.setText("--");
            tv_attend_leave_end_time.setText("--");
            if(record.leaveArriveTime!=null)
            {
                tv_attend_leave_start_time.setText(dateFormat.format(record.leaveArriveTime));
            }
            if(record.leaveTakeTime!=null)
            {
                tv_attend_leave_end_time.setText(dateFormat.format(record.leaveTakeTime));
            }
            if(record.leaveStatus==1)
            {
                iv_leave_status_icon.setImageDrawable(app.getResources().getDrawable(R.drawable.eschool_bus_green_circle));
            }
            else
            {
                iv_leave_status_icon.setImageDrawable(app.getResources().getDrawable(R.drawable.eschool_bus_empty_circle));
            }
        }

        Button btn_cancel = (Button) view.findViewById(R.id.btn_eschool_bus_record_dialog_cancel);

        btn_cancel.setOnClickListener(new ClickHandler(this, 17));

    }
}
