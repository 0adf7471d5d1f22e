/*
 * Shows a form for one student's school-bus leave request, either a new request or an existing
 * record loaded from the local database. onCreate resolves the account, student, parent, school
 * and session from the arguments and the database, and loads the record when an ID is given.
 * onCreateView then makes the form editable or read-only depending on how far ahead the leave date
 * lies. onClick builds a JSON request inside an "eClassRequest" envelope, encrypts it and queues
 * it through Volley to submit or delete the record, while onDateSet keeps the chosen date no
 * earlier than tomorrow.
 */
package com.ralravik.eclass.eschoolbus;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import app.model.BilingualItem;
import app.model.BusLeaveRecord;
import app.model.LocalizedOption;
import app.model.SchoolInfo;

import app.model2.AppUtils;

import app.net.ToolbarHelper;
import app.core.EClassDatabase;
import app.core.EClassDatabaseHelper;
import app.core.LeaveAttendanceDao;
import app.core.TaskHolder;
import app.data.AppDataHelper;
import app.request.EClassRequestBuilder;
import app.dispatch3.SwitchDispatcher;
import app.view.tree.TaggedWrapper;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;
import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyLeaveFragment extends Fragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

	/**
	 * Opened from the date row. Its initial day is tomorrow for new records and today for existing
	 * ones, and onDateSet only acts on callbacks from this instance.
	 */
	public DatePickerDialog datePicker;

	public MyApplication application;
	public String sessionId;
	public int accountId;
	public BilingualItem student;
	public int studentId;
	public LocalizedOption parent;

	public AppDataHelper requestSigner;
	public EClassDatabase dbHelper;
	public SchoolInfo serverInfo;
	public EClassRequestBuilder requestBuilder;

	/**
	 * Stays -1 when the arguments carry no record ID, which marks the form as a new request; any
	 * other value keys the local database lookup.
	 */
	public int recordId = -1;
	/**
	 * Both flags start true in onCreate, and onCreateView clears one of them for a stored shift of
	 * 1 or 2; onClick turns them into the Shift value sent to the server.
	 */
	public boolean goSchoolChecked;
	public boolean leaveSchoolChecked;
	/**
	 * Null for a new record until Submit builds it from selectedDate. For an existing record it
	 * comes from getDetailByApplyLeaveRecordID, and Submit overwrites its reason and shift in
	 * place.
	 */
	public BusLeaveRecord applyLeaveRecord;
	public boolean isNewRecord;
	public Calendar calendar;
	public RelativeLayout goSchoolView, leaveSchoolView, reasonView;
	public TextView dateView, dateViewerView;
	public EditText reasonInput;
	public Button cancelAndDeleteButton, submitButton;
	/**
	 * Date in yyyy-MM-dd form that a new record is built from; onCreateView sets it to tomorrow
	 * and onDateSet replaces it.
	 */
	public String selectedDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        // Without arguments, accountId and studentId stay 0 and recordId stays -1, so the form
        // opens as a new request for ID 0.
        if (args != null) {
			accountId = args.getInt("AppAccountID");
			studentId = args.getInt("AppStudentID");
			recordId = args.getInt("AppSchoolBusApplyLeaveRecordID", -1);

        }

		// requestSigner is built from the application's AES key and encrypts every outgoing
		// request. The school looked up by the student's school code supplies the intranet URL
		// used for both the photo and the API.
		application = (MyApplication) getActivity().getApplicationContext();
		requestSigner = new AppDataHelper(application.getAesKey());
		this.dbHelper = new EClassDatabase(application);
		requestBuilder = new EClassRequestBuilder();
		parent = dbHelper.getParentByAccount(accountId);
		student = dbHelper.getStudent(studentId);
		serverInfo = dbHelper.getSchoolByCode(student.schoolCode);
		sessionId = MyApplication.getSessionId(accountId, application);
		// Must run before getDetailByApplyLeaveRecordID, which opens its database through
		// TaskHolder.getInstance().
		TaskHolder.initializeInstance2(new EClassDatabaseHelper(application));
		if (recordId == -1) {
			isNewRecord = true;
		} else {
			isNewRecord = false;
			applyLeaveRecord = getDetailByApplyLeaveRecordID(recordId,studentId);
		}
		calendar = Calendar.getInstance();
		goSchoolChecked = true;
		leaveSchoolChecked = true;
    }
	/**
	 * Parses with yyyy-MM-dd and formats back with the same pattern, so a single-digit month or
	 * day comes back zero-padded. A string that fails to parse yields an empty string instead of
	 * an exception.
	 */
	public static String formatDate(String dateString) {
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = "";

		try {
			Date date = sdf.parse(dateString);
			strDate = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return strDate;
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.eschool_bus_apply_leave_form, null);

		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.eschool_bus_category_passenger_applyleave);
		ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_arrow_back_white_24dp, true);

		ImageView userIcon = (ImageView) rootView.findViewById(R.id.iv_user_icon);
		TextView username = (TextView)rootView.findViewById(R.id.tv_user_name);
		TextView userClass = (TextView)rootView.findViewById(R.id.tv_user_class);
		TextView shiftText = rootView.findViewById(R.id.eschool_bus_add_apply_leave_shift_text);
		dateView = (TextView) rootView.findViewById(R.id.date);
		dateViewerView = (TextView) rootView.findViewById(R.id.date_viewer);
		cancelAndDeleteButton = (Button) rootView.findViewById(R.id.cancelAndDeleteButton);
		submitButton = (Button) rootView.findViewById(R.id.submit);
		ImageView goSchoolCheckbox = rootView.findViewById(R.id.eschool_bus_go_school_checkbox);
		ImageView leaveSchoolCheckbox = rootView.findViewById(R.id.eschool_bus_leave_school_checkbox);
		goSchoolView = rootView.findViewById(R.id.eschool_bus_go_school_view);
		leaveSchoolView = rootView.findViewById(R.id.eschool_bus_leave_school_view);
		LinearLayout actionView = rootView.findViewById(R.id.rl_eschool_bus_action_view);
		reasonInput = (EditText) rootView.findViewById(R.id.et_eschool_bus_reason_text);
		reasonView = rootView.findViewById(R.id.eschool_bus_add_apply_leave_reason_view);
		View dateLine = rootView.findViewById(R.id.date_line);
		View reasonLine = rootView.findViewById(R.id.reason_line);

		// Each row gets its own listener holding the fragment, that row's checkbox image and an
		// index: 0 for the to-school row and 1 for the leave-school row.
		goSchoolView.setOnClickListener(new CheckBoxToggleListener(this, goSchoolCheckbox, 0));
		leaveSchoolView.setOnClickListener(new CheckBoxToggleListener(this, leaveSchoolCheckbox, 1));

		dateView.setOnClickListener(this);
		cancelAndDeleteButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		username.setText(student.getLocalizedTitle());
		userClass.setText(student.getLocalizedName()+ " - "+student.sortOrder2);
		// The photo URL is the school's intranet URL followed by the student's detailEn path.
		// Glide loads it without disk caching and shows the loading drawable until it arrives.
		String imagePath = serverInfo.intranetUrl + student.detailEn;
		if (!imagePath.isEmpty()) {
			Glide.with((MyApplication)getActivity().getApplicationContext()).load(imagePath)
					.placeholder(R.drawable.loading)
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.dontAnimate()
					.into(userIcon);
		}

		// New requests start on tomorrow's date, with the date row enabled and a Cancel button.
		// Existing ones lock the date to the stored one and turn the button into Delete.
		if (isNewRecord) {
			datePicker = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH) + 1);
			dateView.setEnabled(true);
			selectedDate = AppUtils.formatDate(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH) + 1);
			dateView.setText(formatDate(selectedDate));
			reasonInput.setBackgroundResource(R.drawable.school_bus_reason_bg_white);
			cancelAndDeleteButton.setText(R.string.cancel);
			cancelAndDeleteButton.setBackground(getResources().getDrawable(R.drawable.eschool_bus_add_apply_leave_cancel_button));
			cancelAndDeleteButton.setTextColor(getResources().getColor(R.color.eschool_bus_add_apply_leave_cancel));
		} else {
			datePicker = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			cancelAndDeleteButton.setText(R.string.delete);
			cancelAndDeleteButton.setBackground(getResources().getDrawable(R.drawable.eschool_bus_add_apply_leave_delete_button));
			cancelAndDeleteButton.setTextColor(getResources().getColor(R.color.eschool_bus_add_apply_leave_delete));
			// Both date views show the stored date; dateViewerView is the one left visible if the
			// record turns out to be locked.
			selectedDate = new SimpleDateFormat("yyyy-MM-dd").format(applyLeaveRecord.date);
			dateView.setEnabled(false);
			dateView.setText(formatDate(selectedDate));
			dateViewerView.setText(formatDate(selectedDate));
			// A record stays editable only if its date is at least one whole day ahead. The
			// millisecond gap is divided by 86,400,000 and truncated, so a date 30 hours away
			// gives 1 and stays editable, 20 hours away gives 0 and is locked, and any date not
			// after now is locked as well.
			Date submitDate =  new Date(applyLeaveRecord.date.getTime());
			Date dueDate = new Date();
			Boolean isDue = true;
			if (submitDate.compareTo(dueDate) > 0){
				long differenceInMilliSeconds = Math.abs(dueDate.getTime() - submitDate.getTime());
				long differenceInDays = (differenceInMilliSeconds / (1000 * 60 * 60 * 24));

				if (differenceInDays < 1) { // not allowed to modify within 1 day
					isDue = false;
				}else{
					isDue = true;
				}
			}else{
				isDue = false;
			}
			reasonInput.setBackgroundResource(R.drawable.school_bus_reason_bg_white);
			if (isDue){
				goSchoolView.setEnabled(true);
				leaveSchoolView.setEnabled(true);
				reasonInput.setFocusable(true);
				reasonInput.setClickable(true);
				actionView.setVisibility(View.VISIBLE);
			}else{
				// Locked records become read-only. The checkbox rows, date row, divider lines and
				// action buttons are hidden, the reason box gets a fixed 200 dp height and a
				// different background, and the shift is written out as text instead.
				goSchoolView.setEnabled(false);
				leaveSchoolView.setEnabled(false);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(200, getContext()));
				reasonInput.setLayoutParams(lp);
				reasonInput.setFocusable(false);
				reasonInput.setClickable(false);
				reasonInput.setBackgroundResource(R.drawable.school_bus_reason_bg);
				// An empty stored reason hides the whole reason section rather than showing an
				// empty box.
				if (applyLeaveRecord.reason.isEmpty()){
					reasonView.setVisibility(View.GONE);
				}
				actionView.setVisibility(View.GONE);
				dateLine.setVisibility(View.GONE);
				reasonLine.setVisibility(View.GONE);
				dateView.setVisibility(View.GONE);
				dateViewerView.setVisibility(View.VISIBLE);
				goSchoolView.setVisibility(View.GONE);
				leaveSchoolView.setVisibility(View.GONE);
				// Shift 0 means both trips, 1 only the trip to school, and any other value the
				// trip home, matching how onClick encodes the checkboxes.
				if (applyLeaveRecord.shift ==0){
					shiftText.setText(getContext().getResources().getString(R.string.eschool_bus_applyleave_shift_text) + " : " + getContext().getResources().getString(R.string.eschool_bus_to_school) + ", " + getContext().getResources().getString(R.string.eschool_bus_leave_school));
				}else if (applyLeaveRecord.shift == 1){
					shiftText.setText(getContext().getResources().getString(R.string.eschool_bus_applyleave_shift_text) + " : " + getContext().getResources().getString(R.string.eschool_bus_to_school));
				}else{
					shiftText.setText(getContext().getResources().getString(R.string.eschool_bus_applyleave_shift_text) + " : " + getContext().getResources().getString(R.string.eschool_bus_leave_school));
				}
			}
			// The checkboxes mirror the stored shift: 1 clears leave-school, 2 clears go-school,
			// and 0 leaves both checked. Submit reads these flags back.
			reasonInput.setText(applyLeaveRecord.reason);
			if (applyLeaveRecord.shift == 1){
				leaveSchoolChecked = false;
				leaveSchoolCheckbox.setImageDrawable(application.getResources().getDrawable(R.drawable.checkbox));
			}else if (applyLeaveRecord.shift == 2){
				goSchoolChecked = false;
				goSchoolCheckbox.setImageDrawable(application.getResources().getDrawable(R.drawable.checkbox));
			}
		}
        return rootView;
    }

	@Override
	public void onClick(View v) {
		JSONObject requestObject;
		switch (v.getId()) {
			case R.id.date:
				// The picker offers the previous, current and next year; onDateSet then rejects
				// any choice earlier than tomorrow.
				datePicker.setVibrate(true);
				datePicker.setYearRange(calendar.get(Calendar.YEAR)-1, calendar.get(Calendar.YEAR)+1);
				datePicker.show(getActivity().getSupportFragmentManager(), "date_picker");
				break;

			case R.id.cancelAndDeleteButton:
				// On a new form this button only navigates back. On an existing record it asks the
				// server to delete the record by student ID and BusApplyLeaveID.
				if (isNewRecord) {
					getActivity().onBackPressed();
				} else {
					requestObject = ToolbarHelper.createRequestObject(requestBuilder);

					try {
						JSONObject requestJSON = new JSONObject();
						requestJSON.put("UserID", student.id);
						requestJSON.put("BusApplyLeaveID", applyLeaveRecord.busApplyLeaveId);

						JSONObject eClassRequest = new JSONObject();
						eClassRequest.put("RequestID", "RequestID");
						eClassRequest.put("SessionID", sessionId);
						eClassRequest.put("Request", requestJSON);
						eClassRequest.put("RequestMethod", "deleteRidingApplyLeaveRecord");

						requestObject.put("eClassRequest", eClassRequest);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The plain JSON is replaced by the result of encryptRequest on its string
					// form before sending.
					if (requestSigner != null) {
						requestObject = requestSigner.encryptRequest(requestObject.toString());
					}
					// In Volley's JsonObjectRequest the third argument is the success listener and
					// the fourth the error listener, so here TaggedWrapper handles the response
					// and ReturnResultCallback the error. The policy sets a 60-second timeout with
					// no retries.
					Request request = new JsonObjectRequest(serverInfo.intranetUrl+"eclassappapi/index.php", requestObject, new TaggedWrapper(this,23), new ReturnResultCallback(this));
					request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
					application.appComponent.add(request);
				}
				break;

			case R.id.submit:
				// The keyboard is dismissed, if any view holds focus, before the request is built
				// and sent.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				View view = getActivity().getCurrentFocus();
				if (view != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// Going-to-school unchecked gives 2, leaving-school unchecked gives 1, and equal
				// flags give 0. For example, go-school off with leave-school on ends as 2, and
				// both off also ends as 0 because the equality check runs last.
				int selectedAttendanceType = 0;

				if (!goSchoolChecked){
					selectedAttendanceType = 2;
				}
				if (!leaveSchoolChecked){
					selectedAttendanceType = 1;
				}
				if (goSchoolChecked == leaveSchoolChecked){
					selectedAttendanceType = 0;
				}

				// An existing record keeps its date and IDs and only takes the new reason and
				// shift. Otherwise a record is built from selectedDate with recordId and -1 as
				// BusApplyLeaveID, and that -1 is sent to the server as is.
				if (!isNewRecord && applyLeaveRecord!=null){
					applyLeaveRecord.reason = reasonInput.getText().toString();
					applyLeaveRecord.shift = selectedAttendanceType;
				}else{
					try {
						applyLeaveRecord = new BusLeaveRecord(recordId,student.id,-1,new Timestamp(sdf.parse(selectedDate).getTime()), reasonInput.getText().toString(),selectedAttendanceType);
					} catch (ParseException e) {
						e.toString();
					}
				}
				// The request carries student, parent, date in yyyy-MM-dd, shift, reason and
				// BusApplyLeaveID. It uses the same envelope as the delete request but with the
				// method submitRidingApplyLeaveRecord.
				requestObject = ToolbarHelper.createRequestObject(requestBuilder);
				String applyLeaveDate = sdf.format(applyLeaveRecord.date);
				int shift = applyLeaveRecord.shift;
				String reason = applyLeaveRecord.reason;
				try {
					JSONObject requestJSON = new JSONObject();
					requestJSON.put("UserID", student.id);
					requestJSON.put("ParentID", parent.id);
					requestJSON.put("Date", applyLeaveDate);
					requestJSON.put("Shift", shift);
					requestJSON.put("Reason", reason);
					requestJSON.put("BusApplyLeaveID", applyLeaveRecord.busApplyLeaveId);

					JSONObject eClassRequest = new JSONObject();
					eClassRequest.put("RequestID", "RequestID");
					eClassRequest.put("SessionID", sessionId);
					eClassRequest.put("Request", requestJSON);
					eClassRequest.put("RequestMethod", "submitRidingApplyLeaveRecord");

					requestObject.put("eClassRequest", eClassRequest);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (requestSigner != null) {
					requestObject = requestSigner.encryptRequest(requestObject.toString());
				}
				// Unlike the delete request, ReturnResultCallback is the success listener here and
				// SwitchDispatcher with code 16 is the error listener.
				Request request = new JsonObjectRequest(serverInfo.intranetUrl+"eclassappapi/index.php", requestObject, new ReturnResultCallback(this), new SwitchDispatcher(this, 16));
				request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
				application.appComponent.add(request);
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle navigation icon press
		switch (item.getItemId()) {
			case android.R.id.home:
				// Hides the keyboard before navigating back, as Submit does.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				View view = getActivity().getCurrentFocus();
				if (view != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				((MainActivity) getActivity()).onBackPressed();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDateSet(DatePickerDialog picker, int year, int month, int day) {
		// Both dates are parsed at midnight, so only the day counts. A choice on or after tomorrow
		// is stored and shown; an earlier one moves the picker's selection back to tomorrow and
		// shows the alert toast.
		if (picker == datePicker) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date sdate = sdf.parse(AppUtils.formatDate(year, month, day) + " 00:00:00");
				Date ldate = sdf.parse(AppUtils.formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 1) + " 00:00:00");
				if(sdate.after(ldate) || sdate.equals(ldate))
				{
					selectedDate = AppUtils.formatDate(year, month, day);
					dateView.setText(formatDate(selectedDate));
				}
				else
				{
					picker.onDayOfMonthSelected(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)+1);
					Toast.makeText(getContext(), getContext().getResources().getString(R.string.eschool_bus_applyleave_header_alert_message), Toast.LENGTH_LONG).show();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns null when no row matches both the record ID and the student ID; if several rows
	 * match, the last one wins.
	 */
	private BusLeaveRecord getDetailByApplyLeaveRecordID(int applyLeaveRecordID, int studentID) {
		String query;
		BusLeaveRecord record = null;
		SQLiteDatabase db = TaskHolder.getInstance().openDatabase();
			query = "select * from school_bus_apply_leave WHERE AppSchoolBusApplyLeaveID = "+applyLeaveRecordID+
					" AND AppStudentID = "+studentID+";";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				int ID = cursor.getInt(cursor.getColumnIndex("AppSchoolBusApplyLeaveID"));
				String date = ToolbarHelper.getStringColumn(cursor, "Date");
				// The stored reason is converted from HTML to plain text with line breaks before
				// it reaches the form.
				String reason = AppUtils.htmlToPlainTextWithBreaks(cursor.getString(cursor.getColumnIndex("Reason")));
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date parsed = new Date();
				Timestamp timestamp = null;
				int RideID = 0;
				int Shift = 0;
				// If parsing the Date column fails, the record is still built with a null
				// timestamp. RideID and Shift stay 0 only if reading them threw first.
				try {
					RideID = cursor.getInt(cursor.getColumnIndex("BusApplyLeaveID"));
					Shift = cursor.getInt(cursor.getColumnIndex("Shift"));
					parsed = formatter.parse(date);

					timestamp = new Timestamp(parsed.getTime());
				} catch (Exception e) {
					e.printStackTrace();
				}
				record = new BusLeaveRecord(ID, studentID, RideID, timestamp, reason, Shift);
			} while (cursor.moveToNext());
		}
		// The cursor is closed before the connection is released through LeaveAttendanceDao.
		cursor.close();
		LeaveAttendanceDao.releaseConnection();
		return record;
	}
}
