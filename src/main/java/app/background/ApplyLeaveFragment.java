/*
 * A form that lets a parent apply for leave for one student, or view and amend a stored
 * application, shaped by that student's leave settings and school flags read from local storage in
 * onCreate. onCreateView either seeds defaults for a new application (recordId -1) or loads the
 * row from leave_record, locks its date fields and fetches its images from the server. The
 * spinner, date-picker and click callbacks keep fields such as startDate, endSession and dayCount
 * in step with the screen, calling the school API for day counts and session numbers. Submit runs
 * a chain of checks, then opens a password dialog; submitLeave hands the request builder's JSON to
 * sendRequest, which encrypts and posts it. Camera photos go into the attachments map under
 * negative ids, and updateAttachmentState decides whether more can be added.
 */
package app.background;

import app.media.TaskHelper;
import app.model.AccountInfo;
import app.model.BilingualItem;
import app.model.LeaveApply;
import app.model.LeaveRecord;
import app.model.LocalizedOption;
import app.model.Option;
import app.model.SchoolInfo;
import app.model2.AppUtils;
import app.net.ToolbarHelper;
import app.core.EClassDatabase;
import app.core.LeaveAttendanceDao;
import app.core.SurveyDao;
import app.core.TaskHolder;
import app.dispatch4.ImageHelper;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import app.request.EClassRequestBuilder;
import app.callback.ApplyRequest;
import app.data.AppDataHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own date-set, click and spinner listener, so each callback tells its sources
 * apart by view id or, for dates, by which picker instance fired; a new control needs a case in
 * the matching switch.
 */
public class ApplyLeaveFragment extends Fragment
		implements DatePickerDialog.OnDateSetListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

	public Spinner attendanceTypeSpinner;
	public RelativeLayout startSessionView;
	public RelativeLayout endSessionView;
	public RelativeLayout dayCountView;
	public RelativeLayout addAttachmentView;
	public TextView fromLabel;
	public Spinner startDateTypeSpinner;
	public Spinner endDateTypeSpinner;
	public TextView startDateText;
	public TextView endDateText;
	public TextView startSessionText;
	public TextView endSessionText;
	public TextView dayCountText;
	public RelativeLayout leaveTypeView;
	public RelativeLayout deliverMethodView;
	public TextView leaveTypeText;
	public EditText reasonEdit;
	public TextView modifiedRecordText;
	public EditText deliverMethodEdit;
	public Button chooseDeliverMethodButton;
	public Button chooseLeaveReasonButton;
	public EditText rejectReasonEdit;
	public Button addAttachmentButton;
	public LinearLayout attachmentContainer;
	public RelativeLayout toDateView;
	public LinearLayout actionButtonContainer;
	public Button cancelButton;
	public Button submitButton;
	public RelativeLayout cancelApplicationView;
	public Button cancelApplicationButton;
	public RelativeLayout rejectReasonView;
	public Calendar calendar;
	/**
	 * The creation date from AppUtils.formatDate; it is the application date for new records and
	 * the lower bound in the past-start and cut-off checks in onClick.
	 */
	public String today;
	/**
	 * Position in the attendanceTypes spinner: 0 is a date range with a day count, 1 and 2 a
	 * single date, 3 a single date with start and end session numbers; a new form holds -1 until
	 * the spinner reports its first selection.
	 */
	public int attendanceType;
	/**
	 * Dates are kept as year-month-day strings with unpadded month and day, the same form
	 * onDateSet builds; formatDate parses them for display.
	 */
	public String startDate;
	public String endDate;
	/**
	 * Half-day markers WD, AM or PM, matching spinner positions 0, 1 and 2 both in onItemSelected
	 * and in the stored-record branch of onCreateView.
	 */
	public String startSession;
	public String endSession;
	public int startSessionId;
	public int endSessionId;
	/**
	 * Days of leave, possibly in halves; zero or below marks an invalid or not-yet-known count,
	 * which submit rejects while the day-count row is visible.
	 */
	public float dayCount;
	public int leaveTypeId;
	public String leaveTypeName;
	public String reasonText;
	public int deliverMethodId;
	public String deliverMethodText;
	public int approvalStatus;
	public int documentStatus;
	public String methodName;
	public String documentName;
	public int studentId;
	public int accountId;
	/**
	 * Stays -1 when no CURRENT_RECORDID argument is given; -1 means a new application, and any
	 * other value is the RecordID of a stored leave_record row.
	 */
	public int recordId = -1;
	public LeaveRecord leaveRecord;
	public LeaveApply leaveSettings;
	/**
	 * Maps an attachment id to its base64 image; its size decides the documentStatus sent on
	 * submit and, against maxAttachments, whether another photo may be added.
	 */
	public HashMap attachments;
	public final int maxAttachments = 1;
	public BilingualItem student;
	public SchoolInfo account;
	public AccountInfo settings;
	public LocalizedOption schoolConfig;
	public DatePickerDialog startDatePicker;
	public DatePickerDialog endDatePicker;
	public boolean isNewRecord;
	public boolean isReadOnly;
	/**
	 * 0 while no reason dialog is open from this form; onClick sets it to 1 before showing one, so
	 * repeated taps don't stack dialogs.
	 */
	public int reasonDialogOpen;
	public boolean reasonRequired;
	public boolean requirePassword;
	public boolean showSingleDay;
	public boolean hideDateTypes;
	public boolean allowLeaveType;
	public boolean allowLeaveReason;
	public boolean allowDeliverMethod;
	public boolean allowPastStart;
	public boolean hideAttachments;
	public boolean cutOffCheck;
	/**
	 * Decremented before each camera photo is added, so local photos get ids -1, -2 and so on as
	 * their keys in attachments.
	 */
	public int tempPhotoId = 0;
	public MyApplication app;
	public EClassRequestBuilder leaveRequestBuilder;
	public AppDataHelper requestHelper;
	public EClassDatabase userDao;
	public LeaveAttendanceDao leaveRecordDao;
	public ImageHelper imageUtil;
	public LoadingDialogFragment loadingDialog;
	public TaskHelper mediaPicker;

	/**
	 * Reads the ids from the arguments, then loads the account, parent, student, school and
	 * per-student leave settings from local storage and turns the settings' integer flags into
	 * booleans; no views exist yet, so it only fills fields that onCreateView reads.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// Without arguments the ids stay 0 and recordId stays -1, so the form opens as a new
		// application.
		if (getArguments() != null) {
			accountId = getArguments().getInt("AppAccountID");
			studentId = getArguments().getInt("AppStudentID");
			recordId = getArguments().getInt("CURRENT_RECORDID", -1);
		}

		isNewRecord = (recordId == -1);

		// Get Settings
		app = (MyApplication) getActivity().getApplicationContext();
		// The helper is built from the app's AES key and encrypts every request body this fragment
		// sends.
		requestHelper = new AppDataHelper(app.getAesKey());
		userDao = new EClassDatabase(app);
		leaveRecordDao = new LeaveAttendanceDao(app, 0);
		imageUtil = new ImageHelper(10);
		leaveRequestBuilder = new EClassRequestBuilder();
		settings = userDao.getAccount(accountId);
		schoolConfig = userDao.getParentByAccount(accountId);
		student = userDao.getStudent(studentId);
		// The school is looked up by the student's school code, so the student must load first;
		// account.intranetUrl is the base of every request URL here.
		account = userDao.getSchoolByCode(student.schoolCode);
		attachments = new HashMap();
		// When true, onCreateView hides the submit and cancel-application controls at the end,
		// leaving the form view-only.
		isReadOnly = AppUtils.isIpxStarted(account, app);
		leaveSettings = (leaveRecordDao).getLeaveSetting(studentId);

		// Each setting is an integer flag and only the value 1 turns it on; 0 or any other value
		// leaves the boolean false.
		requirePassword = leaveSettings.isRequirePassword == 1;
		showSingleDay = leaveSettings.isRequireDocument == 1;
		hideAttachments = leaveSettings.hideAddAttachmentButton == 1;
		hideDateTypes = leaveSettings.hideAmPm == 1;
		cutOffCheck = leaveSettings.enableApplyLeaveCutOffTiming == 1;
		allowDeliverMethod = leaveSettings.enableApplyLeaveHomeworkPassSetting == 1;
		allowLeaveReason = leaveSettings.enableApplyLeaveReasonSetting == 1;
		allowLeaveType = leaveSettings.enableLeaveType == 1;
		allowPastStart = leaveSettings.allowPastDateApplyLeave == 1;
		// The reason requirement comes from a school flag rather than the leave settings; a
		// missing flag (null) counts as required, so only an explicit value other than 1 makes the
		// reason optional.
		String reasonReqFlag = new SurveyDao(app, 1).getSchoolFlag(account.schoolCode, "applyLeave_ReasonRequired");
		if (reasonReqFlag == null || reasonReqFlag.equals("1"))
			reasonRequired = true;
		else
			reasonRequired = false;

		// Fixed at creation: today, the pickers' preset day and the default start date all come
		// from this one instance.
		calendar = Calendar.getInstance();
		today = AppUtils.formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		// Pickers must exist before any date view can be tapped; onItemSelected rebuilds them
		// whenever the attendance type changes.
		initDatePickers();

		this.reasonDialogOpen = 0;
	}

	/**
	 * Inflates the form, binds every view and listener, then fills the fields either with
	 * new-application defaults or from the stored record before applying the settings-driven
	 * visibility rules; the order matters because those closing rules read fields set in the two
	 * branches.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.apply_leave_form_new, null);

		// Toolbar
		Toolbar toolbar = v.findViewById(R.id.toolbar);

		// Toolbar Title
		toolbar.setTitle(isNewRecord ? R.string.leave_apply : R.string.apply_leave_record);

		// Apply on Activity
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		AppCompatActivity activity2 = activity;
		activity2.setSupportActionBar(toolbar);

		// Enable home button
		ActionBar ab = activity2.getSupportActionBar();
		// Only stored records get the back arrow.
		if (!isNewRecord) {
			ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
			ab.setDisplayHomeAsUpEnabled(true);
		}

		// Init view
		ImageView iv_user_icon = (ImageView) v.findViewById(R.id.iv_user_icon);
		TextView tv_user_name = (TextView) v.findViewById(R.id.tv_user_name);
		TextView tv_user_class = (TextView) v.findViewById(R.id.tv_user_class);
		tv_user_name.setText(student.getLocalizedTitle());
		tv_user_class.setText(student.getLocalizedName());

		// The photo URL joins the school intranet base with the student's detailEn path; with disk
		// caching off, Glide fetches the image again on each load.
		String detail = account.intranetUrl + student.detailEn;
		if (!detail.isEmpty()) {
			// Glide image loader
			MyApplication app = (MyApplication) getActivity().getApplicationContext();
			Glide.with(app).load(detail).placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.NONE)
					.centerCrop().into(iv_user_icon);
		}

		this.cancelApplicationView = (RelativeLayout) v.findViewById(R.id.rl_apply_leave_cancel_application_view);
		this.cancelApplicationButton = (Button) v.findViewById(R.id.btn_cancel_application);
		this.rejectReasonView = (RelativeLayout) v.findViewById(R.id.rl_apply_leave_reject_reason_view);
		this.rejectReasonEdit = (EditText) v.findViewById(R.id.et_reject_reason);
		this.attendanceTypeSpinner = (Spinner) v.findViewById(R.id.sp_attendance_type);
		this.toDateView = (RelativeLayout) v.findViewById(R.id.apply_leave_to_view);
		this.startSessionView = (RelativeLayout) v.findViewById(R.id.apply_leave_session_from_view);
		this.endSessionView = (RelativeLayout) v.findViewById(R.id.apply_leave_session_to_view);
		this.dayCountView = (RelativeLayout) v.findViewById(R.id.apply_leave_day_count_view);
		this.addAttachmentView = (RelativeLayout) v.findViewById(R.id.apply_leave_date_add_attachment_view);
		this.fromLabel = (TextView) v.findViewById(R.id.tv_start_date_text);
		this.startDateText = (TextView) v.findViewById(R.id.tv_start_date);
		this.startDateTypeSpinner = (Spinner) v.findViewById(R.id.sp_start_date_type);
		this.endDateText = (TextView) v.findViewById(R.id.tv_end_date);
		this.endDateTypeSpinner = (Spinner) v.findViewById(R.id.sp_end_date_type);
		this.startSessionText = (TextView) v.findViewById(R.id.tv_start_session);
		this.endSessionText = (TextView) v.findViewById(R.id.tv_end_session);
		this.dayCountText = (TextView) v.findViewById(R.id.tv_day_count);
		this.leaveTypeView = (RelativeLayout) v.findViewById(R.id.apply_leave_type_view);
		this.leaveTypeText = (TextView) v.findViewById(R.id.tv_leave_type);
		this.reasonEdit = (EditText) v.findViewById(R.id.et_reason);
		this.modifiedRecordText = (TextView) v.findViewById(R.id.tv_modified_record);
		this.deliverMethodView = (RelativeLayout) v.findViewById(R.id.apply_leave_homework_deliver_method_view);
		this.chooseDeliverMethodButton = (Button) v.findViewById(R.id.btn_choose_deliver_method);
		this.chooseLeaveReasonButton = (Button) v.findViewById(R.id.btn_choose_leave_reason);
		this.deliverMethodEdit = (EditText) v.findViewById(R.id.et_deliver_method);
		this.addAttachmentButton = (Button) v.findViewById(R.id.btn_add_attachment);
		this.attachmentContainer = (LinearLayout) v.findViewById(R.id.apply_leave_attachment_container_layout);
		this.actionButtonContainer = (LinearLayout) v.findViewById(R.id.apply_leave_action_button_container_layout);
		this.cancelButton = (Button) v.findViewById(R.id.btn_cancel);
		this.submitButton = (Button) v.findViewById(R.id.btn_submit);

		// Spinners
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(app, R.array.attendanceTypes,
				R.layout.apply_leave_spinner_item);
		adapter.setDropDownViewResource(R.layout.apply_leave_spinner_item);
		attendanceTypeSpinner.setAdapter(adapter);

		adapter = ArrayAdapter.createFromResource(app, R.array.dateTypes, R.layout.apply_leave_spinner_item);
		adapter.setDropDownViewResource(R.layout.apply_leave_spinner_item);
		startDateTypeSpinner.setAdapter(adapter);
		endDateTypeSpinner.setAdapter(adapter);
		// Listeners are attached before any setSelection below, so the stored record's selections
		// also reach onItemSelected and rebuild the layout for its attendance type.
		attendanceTypeSpinner.setOnItemSelectedListener(this);
		startDateTypeSpinner.setOnItemSelectedListener(this);
		endDateTypeSpinner.setOnItemSelectedListener(this);

		this.startDateText.setOnClickListener(this);
		this.endDateText.setOnClickListener(this);
		this.startSessionText.setOnClickListener(this);
		this.endSessionText.setOnClickListener(this);
		this.leaveTypeText.setOnClickListener(this);
		this.chooseDeliverMethodButton.setOnClickListener(this);
		this.chooseLeaveReasonButton.setOnClickListener(this);
		this.addAttachmentButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);
		this.submitButton.setOnClickListener(this);
		// The media picker is created with a FileSelectCallbacks handler and initialized once per
		// view; pickFromGallery uses it on Android 13 and later instead of the ACTION_PICK intent.
		mediaPicker = new TaskHelper(this, new FileSelectCallbacks(this, 2));
		mediaPicker.initialize();

		// A new application starts as a one-day WD-to-WD range from the creation date, with no
		// session numbers, leave type or deliver method (-1) and both statuses 0.
		if (isNewRecord) {
			this.attendanceType = -1;
			// The month is stored one-based, the same form onDateSet produces.
			this.startDate = this.calendar.get(Calendar.YEAR) + "-" + (this.calendar.get(Calendar.MONTH) + 1) + "-"
					+ this.calendar.get(Calendar.DAY_OF_MONTH);
			this.endDate = this.startDate;
			this.startSession = "WD";
			this.endSession = "WD";
			this.startSessionId = -1;
			this.endSessionId = -1;
			this.dayCount = 1;
			this.leaveTypeId = -1;
			this.leaveTypeName = "";
			this.reasonText = "";
			this.deliverMethodId = -1;
			this.deliverMethodText = "";
			this.methodName = "";
			this.documentName = "";
			this.approvalStatus = 0;
			this.documentStatus = 0;
		} else {
			// Load the stored leave record
			LeaveRecord record = null;
			LeaveAttendanceDao dao = this.leaveRecordDao;
			int appStudentId = this.studentId;
			int currentRecordId = this.recordId;
			// The database is opened for the raw query and released after the cursor is closed;
			// only the first matching row is read, and if none matches record stays null.
			dao.openDatabase();
			String query = "SELECT * FROM leave_record WHERE RecordID = " + currentRecordId + " AND AppStudentID = "
					+ appStudentId;
			Cursor cursor = dao.database.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				String applicationDate = ToolbarHelper.getColumnString(cursor, "ApplicationDate");
				int appLeaveRecordId = cursor.getInt(cursor.getColumnIndex("AppLeaveRecordID"));
				int recordAttendanceType = cursor.getInt(cursor.getColumnIndex("AttendanceType"));
				String recordStartDate = ToolbarHelper.getColumnString(cursor, "StartDate");
				String startDateType = ToolbarHelper.getColumnString(cursor, "StartDateType");
				String recordEndDate = ToolbarHelper.getColumnString(cursor, "EndDate");
				String endDateType = ToolbarHelper.getColumnString(cursor, "EndDateType");
				int startSessionNo = cursor.getInt(cursor.getColumnIndex("StartSession"));
				int endSessionNo = cursor.getInt(cursor.getColumnIndex("EndSession"));
				float duration = cursor.getFloat(cursor.getColumnIndex("Duration"));
				int recordLeaveTypeId = cursor.getInt(cursor.getColumnIndex("LeaveTypeID"));
				String recordLeaveTypeName = ToolbarHelper.getColumnString(cursor, "LeaveTypeName");
				String reason = AppUtils.unescapeSqlString(cursor.getString(cursor.getColumnIndex("Reason")));
				String rawRejectReason = cursor.getString(cursor.getColumnIndex("RejectReason"));
				// Stored reject reasons keep line breaks as a backslash followed by n; these
				// become real newlines for the text box, and null passes through unchanged.
				String rejectReason = rawRejectReason != null ? rawRejectReason.replace("\\n", "\n") : rawRejectReason;
				int recordApprovalStatus = cursor.getInt(cursor.getColumnIndex("ApprovalStatus"));
				int recordDocumentStatus = cursor.getInt(cursor.getColumnIndex("DocumentStatus"));
				int methodId = cursor.getInt(cursor.getColumnIndex("MethodID"));
				String method = ToolbarHelper.getColumnString(cursor, "Method");
				// getColumnIndex returns -1 for a column the table lacks, so these two fields fall
				// back to an empty string instead of failing.
				int modifyTimeIndex = cursor.getColumnIndex("RecordModifyTime");
				int modifyUserIndex = cursor.getColumnIndex("RecordModifyUser");
				String modifyTime = modifyTimeIndex != -1 ? cursor.getString(modifyTimeIndex) : "";
				String modifyUser = modifyUserIndex != -1 ? cursor.getString(modifyUserIndex) : "";
				record = new LeaveRecord(appLeaveRecordId, appStudentId, currentRecordId, applicationDate,
						recordAttendanceType, recordStartDate, startDateType, recordEndDate, endDateType, startSessionNo,
						endSessionNo, duration, recordLeaveTypeId, recordLeaveTypeName, reason, rejectReason,
						recordApprovalStatus, recordDocumentStatus, methodId, method, modifyTime, modifyUser);
			}
			cursor.close();
			LeaveAttendanceDao.releaseDatabase();
			this.leaveRecord = record;
			this.attendanceType = leaveRecord.attendanceType;
			this.startDate = leaveRecord.startDate;
			this.endDate = leaveRecord.endDate;
			this.startSession = leaveRecord.startDateType;
			this.endSession = leaveRecord.endDateType;
			this.startSessionId = leaveRecord.startSession;
			this.endSessionId = leaveRecord.endSession;
			this.startSessionText.setText(this.startSessionId + "");
			this.endSessionText.setText(this.endSessionId + "");
			// The school's sessions of the day give the stored ones their times, as the picker
			// lists them.
			if (this.attendanceType == 3) this.onClick(this.startSessionText);
			this.dayCount = leaveRecord.duration;
			this.leaveTypeId = leaveRecord.leaveTypeId;
			this.leaveTypeName = leaveRecord.leaveTypeName;
			this.reasonText = leaveRecord.reason;
			this.deliverMethodId = leaveRecord.methodId;
			this.deliverMethodText = leaveRecord.method;
			this.approvalStatus = leaveRecord.approvalStatus;
			this.documentStatus = leaveRecord.documentStatus;
			// methodName and documentName carry the record's modify user and modify time, and
			// submitLeave writes them back into those same record fields.
			this.methodName = leaveRecord.modifyUser;
			this.documentName = leaveRecord.modifyTime;

			// A stored application's attendance type, dates, half-day types, sessions and day
			// count are locked; leave type, reason, deliver method and attachments may stay
			// editable depending on approvalStatus below.
			this.attendanceTypeSpinner.setEnabled(false);
			this.startDateText.setEnabled(false);
			this.startDateTypeSpinner.setEnabled(false);
			this.endDateText.setEnabled(false);
			this.endDateTypeSpinner.setEnabled(false);
			this.startSessionText.setEnabled(false);
			this.endSessionText.setEnabled(false);
			this.dayCountText.setEnabled(false);

			// Status 0 offers cancelling the application through a ClickHandler; status 2 shows
			// the stored reject reason instead.
			if (this.approvalStatus == 0) {
				this.cancelApplicationView.setVisibility(View.VISIBLE);
				this.cancelApplicationButton.setOnClickListener(new ClickHandler(this, 0));
			} else if (this.approvalStatus == 2) {
				this.rejectReasonView.setVisibility(View.VISIBLE);
				this.rejectReasonEdit.setText(leaveRecord.rejectReason);
			}

			// Maps the stored half-day markers back to spinner positions; an unknown marker falls
			// back to position 0, the WD entry.
			int sessIndex = 0;
			if (this.startSession.equals("WD")) {
				sessIndex = 0;
			} else if (this.startSession.equals("AM")) {
				sessIndex = 1;
			} else if (this.startSession.equals("PM")) {
				sessIndex = 2;
			}
			this.startDateTypeSpinner.setSelection(sessIndex);
			sessIndex = 0;
			if (this.endSession.equals("WD")) {
				sessIndex = 0;
			} else if (this.endSession.equals("AM")) {
				sessIndex = 1;
			} else if (this.endSession.equals("PM")) {
				sessIndex = 2;
			}
			this.endDateTypeSpinner.setSelection(sessIndex);
			this.attendanceTypeSpinner.setSelection(this.attendanceType);

			// A stored record's attachments come from the server, so the add button starts
			// disabled with the downloading label; updateAttachmentState is what sets its state
			// again.
			this.addAttachmentButton.setEnabled(false);
			this.addAttachmentButton.setText(R.string.attach_btn_downloading_txt);

			// Disable editing for approval statuses 1, 2 and 3
			if (this.approvalStatus == 1 || this.approvalStatus == 2 || this.approvalStatus == 3) {
				this.leaveTypeText.setEnabled(false);
				this.reasonEdit.setEnabled(false);
				this.chooseDeliverMethodButton.setEnabled(false);
				this.chooseLeaveReasonButton.setEnabled(false);
			}
			// Submit and cancel disappear for status 2 or 3, and for status 1 once documentStatus
			// is 2; for status 0, or status 1 with any other documentStatus, they stay visible.
			if ((this.approvalStatus == 1 && this.documentStatus == 2) || this.approvalStatus == 2
					|| this.approvalStatus == 3) {
				this.actionButtonContainer.setVisibility(View.GONE);
			}

			// Each API call here wraps its payload as eClassRequest with RequestMethod, SessionID
			// and Request on top of the builder's base object, encrypts the whole JSON string and
			// posts it to eclassappapi/index.php under the school's intranet URL.
			String sessionID = MyApplication.getSessionId(accountId, app);
			String metd = "GetLeaveRecordImages";
			JSONObject requestObj = ToolbarHelper.createRequestObject(this.leaveRequestBuilder);
			JSONObject ecRequest = new JSONObject();
			JSONObject request = new JSONObject();
			try {
				request.put("RecordID", this.leaveRecord.recordId);
				ecRequest.put("SessionID", sessionID);
				ecRequest.put("RequestMethod", metd);
				ecRequest.put("Request", request);
				requestObj.put("eClassRequest", ecRequest);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}

			String logRequest = requestObj.toString();
			JSONObject e = requestHelper.encryptRequest(logRequest);
			String url = account.intranetUrl + "eclassappapi/index.php";
			JsonObjectRequest jsonRequest = new JsonObjectRequest(url, e,
					new UploadResponseCallbacks(this, 3),
					new FileSelectCallbacks(this, 3));
			// The tag lets onPause cancel this image fetch when the fragment is paused; unlike the
			// other calls here it keeps Volley's default retry policy.
			jsonRequest.setTag("image request");
			app.appComponent.add(jsonRequest);
		}

		// Update UI
		if (this.dayCountView.getVisibility() == View.VISIBLE) {
			if(this.dayCount - (int)this.dayCount != 0){
				this.dayCountText.setText(this.dayCount+"");
			} else{
				this.dayCountText.setText(((int)this.dayCount)+"");
			}
		}
		if (!this.allowDeliverMethod) {
			this.deliverMethodView.setVisibility(View.GONE);
		}
		if (!this.allowLeaveReason) {
			this.chooseLeaveReasonButton.setVisibility(View.GONE);
		}
		// When hideAmPm is set, this code leaves the half-day spinners as the layout sets them.
		if (!this.hideDateTypes) {
			this.startDateTypeSpinner.setVisibility(View.VISIBLE);
			this.endDateTypeSpinner.setVisibility(View.VISIBLE);
		}
		if (this.allowLeaveType) {
			this.leaveTypeView.setVisibility(View.VISIBLE);
			// A leave type id of 0 or below means none chosen, so the text stays empty and
			// submit's leave-type check stops the form.
			if (this.leaveTypeId > 0) {
				this.leaveTypeText.setText(this.leaveTypeName);
			}
		}

		this.startDateText.setText(formatDate(this.startDate));
		this.endDateText.setText(formatDate(this.endDate));
		if (this.hideAttachments) {
			this.addAttachmentView.setVisibility(View.GONE);
			this.attachmentContainer.setVisibility(View.GONE);
		}

		this.reasonEdit.setText(this.reasonText);

		// deliverMethodId 0 is a free-text method the user types, and submitLeave reads the text
		// back only then; a positive id is a predefined option shown by its description for
		// English and by its name otherwise; -1 leaves the box empty.
		if (this.deliverMethodId == 0) {
			this.deliverMethodEdit.setEnabled(true);
			this.deliverMethodEdit.setText(this.deliverMethodText);
		} else if (this.deliverMethodId > 0) {
			this.deliverMethodEdit.setEnabled(false);
			Option method = this.leaveRecordDao.getDeliverMethod(this.studentId,
					this.deliverMethodId);
			String lang = AppUtils.getAppLanguage();
			if (lang.equals("en")) {
				this.deliverMethodEdit.setText(method.description);
			} else {
				this.deliverMethodEdit.setText(method.name);
			}
		}

		this.modifiedRecordText.setVisibility(View.GONE);
		// Read-only mode is applied last, so it overrides the status-based visibility set above.
		if (isReadOnly) {
			this.actionButtonContainer.setVisibility(View.GONE);
			this.cancelApplicationView.setVisibility(View.GONE);
		}

		return v;
	}

	/**
	 * Assumes the host activity is MainActivity. When the school uses authorization codes, submit
	 * is disabled and greyed while the code status is 0 and re-enabled with its normal background
	 * for any other status; otherwise submit is left as it was.
	 */
	@Override
	public final void onResume() {
		super.onResume();

		((MainActivity) getActivity()).setCheckedNavItem(6, 0);

		String authCode = account.schoolCode;
		if (AppUtils.isAuthCodeApplied(app, authCode)) {
			String authCodeKey = account.schoolCode;
			int parentId = schoolConfig.id;
			MyApplication.getAuthorizationCode(app, parentId, authCodeKey);
			String authCodeStatusKey = account.schoolCode;
			int parentId2 = schoolConfig.id;
			int authCodeStatus = MyApplication.getAuthorizationCodeStatus(app, parentId2, authCodeStatusKey);
			if (authCodeStatus == 0) {
				this.submitButton.setEnabled(false);
				this.submitButton.setBackgroundColor(
						this.getResources().getColor(R.color.shadow_color));
			} else {
				this.submitButton.setEnabled(true);
				this.submitButton.setBackgroundResource(
						R.drawable.onclick_effect_selector_apply_leave_submit);
			}
		}
	}

	/**
	 * Home is consumed even for a new application, where it does nothing.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				if (!isNewRecord)
					((MainActivity) getActivity()).onBackPressed();

				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Cancels only the stored-record image fetch, by its tag, so its response is not delivered
	 * after the pause; the day-count, session and submit requests keep running.
	 */
	@Override
	public final void onPause() {
		super.onPause();

		app.appComponent.cancelAll("image request");
	}

	/**
	 * Handles all three spinners: the attendance type spinner rearranges the form and resets
	 * dependent fields, while the two half-day spinners store WD, AM or PM and recompute the day
	 * count.
	 */
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		String sessionSymbol = "";
		if (parent.getId() == R.id.sp_start_date_type || parent.getId() == R.id.sp_end_date_type) {
			if (pos == 0) {
				sessionSymbol = "WD";
			} else if (pos == 1) {
				sessionSymbol = "AM";
			} else if (pos == 2) {
				sessionSymbol = "PM";
			}
		}

		switch (parent.getId()) {
			case R.id.sp_attendance_type:
				// Type 0 is a range: end date and day count shown, session pickers hidden.
				this.attendanceType = pos;

				if (pos == 0) {
					this.toDateView.setVisibility(View.VISIBLE);
					this.startSessionView.setVisibility(View.GONE);
					this.endSessionView.setVisibility(View.GONE);
					this.dayCountView.setVisibility(View.VISIBLE);
					this.fromLabel.setText(this.getString(R.string.from));

					this.initDatePickers();
					if (this.startDate.length() == 0) {
						this.startDate = this.calendar.get(Calendar.YEAR) + "-" + (this.calendar.get(Calendar.MONTH) + 1) + "-"
								+ this.calendar.get(Calendar.DAY_OF_MONTH);
					}
					// Choosing type 0 for a new application resets the end date to the start date,
					// so the range starts as a single day; a stored record keeps its own.
					if (isNewRecord) this.endDate = this.startDate;
					this.startDateText.setText(formatDate(this.startDate));
					this.endDateText.setText(formatDate(this.endDate));

					// For a new application the count becomes -1 and shows a dash until the
					// GetSchoolDayCount request for the range is answered; that request has a
					// 60-second timeout and no retry.
					if (isNewRecord) {
						this.dayCount = -1;
						this.dayCountText.setText("-");
						String startDate1 = this.startDate;
						String endDate1 = this.endDate;
						String sessionID2 = MyApplication.getSessionId(accountId, app);
						String meth2 = "GetSchoolDayCount";
						JSONObject requestObj2 = ToolbarHelper.createRequestObject(this.leaveRequestBuilder);
						JSONObject ecRequest2 = new JSONObject();
						JSONObject request2 = new JSONObject();
						try {
							ecRequest2.put("RequestMethod", meth2);
							ecRequest2.put("SessionID", sessionID2);
							request2.put("StartDate", startDate1);
							request2.put("EndDate", endDate1);
							ecRequest2.put("Request", request2);
							requestObj2.put("eClassRequest", ecRequest2);
						} catch (JSONException ex) {
							ex.printStackTrace();
						}

						String logRequest2 = requestObj2.toString();
						JSONObject e2 = this.requestHelper.encryptRequest(logRequest2);
						String url2 = this.account.intranetUrl + "eclassappapi/index.php";
						JsonObjectRequest jsonRequest2 = new JsonObjectRequest(url2, e2,
								new ImageUploadCallbacks(this),
								new UploadResponseCallbacks(this, 0));
						jsonRequest2.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
						app.appComponent.add(jsonRequest2);
					}
				} else {
					// Types 1 and 2 are a single day: one date shown and labelled as a date, and
					// the count fixed at 1 without a server call.
					if (pos == 1 || pos == 2) {
						this.toDateView.setVisibility(View.GONE);
						this.startSessionView.setVisibility(View.GONE);
						this.endSessionView.setVisibility(View.GONE);
						this.dayCountView.setVisibility(View.GONE);
						this.fromLabel.setText(this.getString(R.string.date));

						this.initDatePickers();
						if (this.startDate.length() == 0) {
							this.startDate = this.calendar.get(Calendar.YEAR) + "-" + (this.calendar.get(Calendar.MONTH) + 1) + "-"
									+ this.calendar.get(Calendar.DAY_OF_MONTH);
						}

						this.startDateText.setText(formatDate(this.startDate));
						this.dayCount = 1;
					}

					// Type 3 shows the start and end session pickers for one date; its count is
					// likewise fixed at 1.
					if (pos == 3) {
						this.toDateView.setVisibility(View.GONE);
						this.startSessionView.setVisibility(View.VISIBLE);
						this.endSessionView.setVisibility(View.VISIBLE);
						this.dayCountView.setVisibility(View.GONE);
						this.fromLabel.setText(this.getString(R.string.date));

						this.initDatePickers();
						this.startDateText.setText(formatDate(this.startDate));
						this.dayCount = 1;
					}
				}
				// Switching a new application to type 3 clears any session numbers, since they
				// were fetched for a particular start date and must be picked again.
				if (this.isNewRecord && this.attendanceType == 3) {
					this.startSessionId = -1;
					this.endSessionId = -1;
					this.startSessionText.setText("");
					this.endSessionText.setText("");
				}
				break;

			// A half-day change only alters the count while the day-count row is visible, which
			// updateDayCount checks itself.
			case R.id.sp_start_date_type:
				this.startSession = sessionSymbol;
				this.updateDayCount();
				break;
			case R.id.sp_end_date_type:
				this.endSession = sessionSymbol;
				this.updateDayCount();
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> adapterView) {
	}

	/**
	 * Both pickers start on the creation date held in calendar, not on the dates currently chosen;
	 * replacing them drops any earlier picker state.
	 */
	public final void initDatePickers() {
		this.startDatePicker = DatePickerDialog.newInstance(this, this.calendar.get(Calendar.YEAR),
				this.calendar.get(Calendar.MONTH), this.calendar.get(Calendar.DAY_OF_MONTH));
		this.endDatePicker = DatePickerDialog.newInstance(this, this.calendar.get(Calendar.YEAR),
				this.calendar.get(Calendar.MONTH), this.calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Which picker fired is decided by instance identity, so after initDatePickers replaces the
	 * pickers only dialogs from the latest call change a date. month arrives zero-based and is
	 * stored one-based, e.g. picker month 0 becomes 1 in the string.
	 */
	@Override
	public final void onDateSet(DatePickerDialog dateFragment, int year, int month, int day) {
		if (dateFragment == this.startDatePicker) {
			this.startDate = year + "-" + (month + 1) + "-" + day;
			this.startDateText.setText(formatDate(this.startDate));
			// A new start date voids a new type-3 application's session numbers, as they were
			// fetched for the old date.
			if (isNewRecord && this.attendanceType == 3) {
				this.startSessionId = -1;
				this.endSessionId = -1;
				this.startSessionText.setText("");
				this.endSessionText.setText("");
			}
		} else if (dateFragment == this.endDatePicker) {
			this.endDate = year + "-" + (month + 1) + "-" + day;
			this.endDateText.setText(formatDate(this.endDate));
		}
		this.updateDayCount();
	}

	/**
	 * Recomputes dayCount from the two dates and half-day markers while the count row is visible,
	 * and writes it to the screen. A start after the end gives -1. A raw count of 1 is rejected as
	 * -1 when the half-days don't fit in one day, e.g. PM to AM, WD to AM or PM to WD; otherwise a
	 * PM start and an AM end each take off half a day.
	 */
	public final void updateDayCount() {
		if (this.dayCountView.getVisibility() == View.VISIBLE) {
			this.dayCount = AppUtils.daysBetween(this.startDate, this.endDate);
			if (!AppUtils.isDateOnOrBefore(this.startDate, this.endDate)) {
				this.dayCount = -1;
			}

			// Worked cases with a raw count of 1: AM to PM stays 1, AM to AM and PM to PM become
			// 0.5. With a raw count of 3, PM to AM gives 3 - 0.5 - 0.5 = 2. A reversed range's -1
			// can also lose halves but stays below zero.
			if ((this.startSession.equals("AM") || !this.endSession.equals("AM"))
					&& (!this.startSession.equals("PM") || this.endSession.equals("PM"))
					|| dayCount != 1) {
				if (this.startSession.equals("PM")) {
					this.dayCount -= 0.5;
				}

				if (this.endSession.equals("AM")) {
					this.dayCount -= 0.5;
				}
			} else {
				this.dayCount = -1;
			}

			String dayCountStr;
			// Anything at or below zero shows as a dash; submit treats the same values as an
			// invalid date.
			if (this.dayCount <= 0) {
				dayCountStr = "-";
			} else {
				if(this.dayCount - (int)this.dayCount != 0){
					dayCountStr = dayCount + "";
				} else{
					dayCountStr = (int)this.dayCount + "";
				}

			}

			this.dayCountText.setText(dayCountStr);
		}
	}

	/**
	 * Parses a year-month-day string and returns the AppUtils chat-style date followed by the
	 * weekday in brackets, in the device's default locale for en and in Traditional Chinese
	 * otherwise; one-digit months and days still parse. An unparsable string gives an empty
	 * result.
	 */
	public final String formatDate(String date) {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat dayFormat = new SimpleDateFormat("(E)");
		if ("en".equals(AppUtils.getAppLanguage())) {
			dayFormat = new SimpleDateFormat("(E)");
		} else {
			dayFormat = new SimpleDateFormat("(E)", Locale.TRADITIONAL_CHINESE);
		}

		String formattedDate = "";

		try {
			Date d1 = dateFormat.parse(date);
			formattedDate = AppUtils.formatChatDate(new Timestamp(d1.getTime()), app, false, false);
			formattedDate = formattedDate + dayFormat.format(d1);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return formattedDate;
	}

	/**
	 * Routes taps by view id; the cases that open dialogs hand each dialog a listener object built
	 * with this fragment.
	 */
	@Override
	public final void onClick(View v) {
		String request = "";
		switch (v.getId()) {
			case R.id.tv_start_date:
				// Both pickers close on a single tap and only offer the year before through the
				// year after the creation year.
				this.startDatePicker.setCloseOnSingleTapDay(true);
				int currentYear = this.calendar.get(Calendar.YEAR);
				this.startDatePicker.setYearRange(currentYear - 1, currentYear + 1);
				this.startDatePicker.show(this.getActivity().getSupportFragmentManager(), "start_date_picker");
				break;
			case R.id.tv_end_date:
				this.endDatePicker.setCloseOnSingleTapDay(true);
				currentYear = this.calendar.get(Calendar.YEAR);
				this.endDatePicker.setYearRange(currentYear - 1, currentYear + 1);
				this.endDatePicker.show(this.getActivity().getSupportFragmentManager(), "end_date_picker");

				break;
			// Both session fields ask the server for the session numbers of startDate, passing the
			// tapped view on to the TaskHolder response handler; the call has a 60-second timeout
			// and no retry.
			case R.id.tv_start_session:
			case R.id.tv_end_session:
				String date = this.startDate;
				String sessionID = MyApplication.getSessionId(this.accountId, this.app);
				String meth = "GetSessionNumberForDate";
				JSONObject requestObj = ToolbarHelper.createRequestObject(this.leaveRequestBuilder);
				JSONObject ecRequest = new JSONObject();
				JSONObject request1 = new JSONObject();
				try {
					ecRequest.put("RequestMethod", meth);
					ecRequest.put("SessionID", sessionID);
					request1.put("TargetDate", date);
					ecRequest.put("Request", request1);
					requestObj.put("eClassRequest", ecRequest);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}

				String logRequest = requestObj.toString();
				JSONObject e1 = this.requestHelper.encryptRequest(logRequest);
				String url1 = this.account.intranetUrl + "eclassappapi/index.php";
				JsonObjectRequest jsonRequest1 = new JsonObjectRequest(url1, e1,
						new TaskHolder(3, this, v),
						new ApplyRequest(1));
				jsonRequest1.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
				app.appComponent.add(jsonRequest1);
				break;
			case R.id.btn_add_attachment:
				// The photo option dialog opens only while there are no attachments, in line with
				// maxAttachments of 1.
				int size = this.attachments.size();
				if (size < 1) {
					ImageOptionDialogFragment imageOptionDialog = new ImageOptionDialogFragment();
					imageOptionDialog.listener = new UploadResponseCallbacks(this, 2);
					imageOptionDialog.show(this.getActivity().getSupportFragmentManager(), null);
				}

				return;
			case R.id.btn_choose_deliver_method:
				DeliveryMethodDialogFragment deliveryMethodDialog = new DeliveryMethodDialogFragment();
				Bundle params1 = new Bundle();
				params1.putInt("appStudentID", this.studentId);
				deliveryMethodDialog.setArguments(params1);
				deliveryMethodDialog.listener = new ImageUploadCallbacks(this);
				deliveryMethodDialog.show(this.getActivity().getSupportFragmentManager(), null);
				break;
			case R.id.btn_choose_leave_reason:
				if (this.reasonDialogOpen == 0) {
					ReasonDialogFragment reasonDialog = new ReasonDialogFragment();
					this.reasonDialogOpen = 1;
					Bundle params = new Bundle();
					params.putInt("appStudentID", this.studentId);
					reasonDialog.setArguments(params);
					reasonDialog.listener = new FileSelectCallbacks(this, 1);
					reasonDialog.show(this.getActivity().getSupportFragmentManager(), null);
				}

				return;
			case R.id.btn_cancel:
				this.getActivity().onBackPressed();
				return;
			case R.id.tv_leave_type:
				LeaveTypeDialogFragment leaveTypes = new LeaveTypeDialogFragment();
				Bundle params2 = new Bundle();
				params2.putInt("appStudentID", this.studentId);
				leaveTypes.setArguments(params2);
				leaveTypes.listener = new UploadResponseCallbacks(this, 1);
				leaveTypes.show(this.getActivity().getSupportFragmentManager(), null);
				break;
			// Submit runs its checks in this order and stops at the first failure with a toast: a
			// positive day count when the count row is visible, the maximum days, past start,
			// leave type, reason, advance notice and cut-off time; only then does the password
			// dialog open.
			case R.id.btn_submit:
				if (this.dayCountView.getVisibility() != View.VISIBLE || this.dayCount > 0.0D) {
					// The maximum applies only to new range applications and only when
					// maxApplyLeaveDay is above 0; e.g. with a maximum of 5 a count of 5 passes
					// and 5.5 shows the excess message with #day# replaced by 5.
					if (this.dayCountView.getVisibility() != View.VISIBLE
							|| !this.isNewRecord
							|| this.leaveSettings.maxApplyLeaveDay <= 0
							|| this.dayCount <= this.leaveSettings.maxApplyLeaveDay) {
						// isDateOnOrBefore(today, startDate) being false means the start lies
						// before today; a new application then needs allowPastDateApplyLeave.
						if (this.isNewRecord && !AppUtils.isDateOnOrBefore(this.today, this.startDate) && !this.allowPastStart) {
							Toast.makeText(this.getActivity(), this.getString(R.string.invalid_start_date), Toast.LENGTH_SHORT)
									.show();
							return;
						}

						// The check reads the displayed text, so it only applies when the leave
						// type row is visible and nothing has been picked.
						if (this.leaveTypeView.getVisibility() == View.VISIBLE
								&& this.leaveTypeText.getText().toString().isEmpty()) {
							Toast.makeText(this.getActivity(), this.getString(R.string.leave_type_empty), Toast.LENGTH_SHORT)
									.show();
							return;
						}

						if (this.reasonRequired && this.reasonEdit.getText().toString().isEmpty()) {
							Toast.makeText(this.getActivity(), this.getString(R.string.reason_empty), Toast.LENGTH_SHORT).show();
							return;
						}

						// Advance notice: the earliest allowed start is the creation date plus
						// daysBeforeApplyLeave, e.g. with 3 a start two days ahead is refused and
						// three days ahead passes; stored records skip this check.
						if (this.isNewRecord && this.leaveSettings.daysBeforeApplyLeave > 0) {
							Calendar now = Calendar.getInstance();
							now.set(this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH),
									this.calendar.get(Calendar.DAY_OF_MONTH));
							now.add(Calendar.DAY_OF_MONTH, this.leaveSettings.daysBeforeApplyLeave);
							String appStartDate = AppUtils.formatDate(now.get(Calendar.YEAR),
									now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
							String msg2 = this.getString(R.string.excess_day_before_apply_txt)
									.replace("#day#", String.valueOf(this.leaveSettings.daysBeforeApplyLeave));
							if (!AppUtils.isDateOnOrBefore(appStartDate, this.startDate)) {
								Toast.makeText(this.getActivity(), msg2, Toast.LENGTH_SHORT).show();
								return;
							}
						}

						// The cut-off check applies only to new applications whose start is 1 day
						// from today by daysBetween; a student whose level is 2 uses the PM
						// cut-off, any other the AM one.
						int daysTillStart = (int) AppUtils.daysBetween(this.today, this.startDate);
						if (this.isNewRecord && daysTillStart == 1 && this.cutOffCheck) {
							String retCutOffTime = this.leaveSettings.applyLeaveCutOffTimingAm;
							if (this.student.level == 2) {
								retCutOffTime = this.leaveSettings.applyLeaveCutOffTimingPm;
							}

							// An empty cut-off string turns the check off. Against the current
							// clock, a cut-off of 16:30 lets 16:30 through but refuses 16:31 and
							// 17:00. A part that isn't a number ends submit with only a console
							// line.
							if (retCutOffTime.length() > 0) {
								Calendar now2 = Calendar.getInstance();
								int hour = now2.get(Calendar.HOUR_OF_DAY);
								int min = now2.get(Calendar.MINUTE);
								String[] cutOffTime = retCutOffTime.split(":");

								int cutOffHour;
								int cutOffMin;
								try {
									cutOffHour = Integer.parseInt(cutOffTime[0]);
									cutOffMin = Integer.parseInt(cutOffTime[1]);
								} catch (NumberFormatException ex) {
									System.out.println("Could not parse " + ex);
									return;
								}

								if (hour > cutOffHour || hour == cutOffHour && min > cutOffMin) {
									Toast.makeText(this.getActivity(),
											this.getString(R.string.cut_off_time_txt),
											Toast.LENGTH_SHORT).show();
									return;
								}
							}
						}

						// Focus leaves the reason box before the dialog opens; the dialog gets the
						// isRequirePassword flag and an ImageUploadCallbacks host built on this
						// fragment.
						this.reasonEdit.clearFocus();
						ApplyLeavePasswordDialog dialog = new ApplyLeavePasswordDialog();
						Bundle params3 = new Bundle();
						params3.putBoolean("isRequirePassword", this.requirePassword);
						dialog.setArguments(params3);
						ImageUploadCallbacks cb = new ImageUploadCallbacks(this);
						dialog.host = cb;
						dialog.show(this.getActivity().getSupportFragmentManager(), null);
					} else {
						request = this.getString(R.string.excess_max_day_txt)
								.replace("#day#", String.valueOf(this.leaveSettings.maxApplyLeaveDay));
						Toast.makeText(this.getActivity(), request, Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					Toast.makeText(this.getActivity(), this.getString(R.string.invalid_date), Toast.LENGTH_SHORT)
							.show();
					return;
				}
		}

	}

	/**
	 * Shows a non-cancellable explanation tied to a permission request code: 1 and 2 use the
	 * storage text, 4 the camera text, any other code an empty message. The code is passed to the
	 * PermissionRequestListener on the understand button.
	 */
	public final void showPermissionDialog(int code) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this.getContext());
		alert.setPositiveButton(R.string.understand,
				new PermissionRequestListener(code, 0, this));
		String inText = "";
		String message;
		switch (code) {
			case 1:
				message = this.getString(R.string.permission_storage_explantion);
				inText = message;
				break;
			case 2:
				message = this.getString(R.string.permission_storage_explantion);
				inText = message;
				break;
			case 4:
				message = this.getString(R.string.permission_camera_explantion);
				inText = message;
		}

		alert.setMessage(inText);
		alert.setCancelable(false);
		AlertDialog alert1 = alert.create();
		alert1.show();
	}

	/**
	 * Starts the camera only when some app can handle the capture intent and a temp file was made;
	 * the photo is written to that file through a FileProvider URI whose authority is the package
	 * name plus .fileprovider, and the result returns to onActivityResult with request code 0. If
	 * either step fails nothing starts.
	 */
	public final void launchCamera() {
		Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		if (takePictureIntent.resolveActivity(this.getActivity().getPackageManager()) != null) {
			File photoFile = null;

			try {
				photoFile = this.createImageFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (photoFile != null) {
				Uri photoURI = FileProvider.getUriForFile(this.getContext(), this.getContext().getPackageName() + ".fileprovider", photoFile);
				// The output key is MediaStore's EXTRA_OUTPUT, so the camera writes the full image
				// to photoURI instead of returning a thumbnail.
				takePictureIntent.putExtra("output", photoURI);
				this.startActivityForResult(takePictureIntent, 0);
			}
		}

	}

	/**
	 * Android 13 and later use the media picker created in onCreateView; older versions send an
	 * ACTION_PICK intent whose result arrives in onActivityResult with request code 1.
	 */
	public final void pickFromGallery() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.mediaPicker.launch(1);
		} else {
			Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			this.startActivityForResult(intent, 1);
		}

	}

	/**
	 * Creates a uniquely named JPEG temp file, prefixed with a timestamp, in the app-specific
	 * external files directory.
	 */
	public final File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = getActivity().getExternalFilesDir(null);
		File image = File.createTempFile(imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);

		// Only one path is kept under this key, so each new capture replaces the previous one.
		String photoPath = image.getAbsolutePath();
		// Remember the photo path so onActivityResult can read it back
		this.app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE) // 0 - for private mode
				.edit()
				.putString("NewApplyLeaveFragment_PhotoPath", photoPath)
				.apply();

		return image;
	}

	/**
	 * The saved app locale is applied first. A camera result is decoded from the saved path with
	 * decodeSampledBitmap, rotated by its EXIF orientation and added as a photo; a gallery result
	 * is handed to TaskHelper.loadThumbnail with an ImageUploadCallbacks, so this method returns
	 * early for it. Other request codes are ignored.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 0 || requestCode == 1) { // 0 - camera, 1 - file gallery
			AppUtils.applySavedLocale(app);
			Bitmap b = null;
			String photoPath = "";

			if ((requestCode == 0) && (resultCode == Activity.RESULT_OK)) {
				// Read back the photo path saved in createImageFile
				photoPath = this.app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
						.getString("NewApplyLeaveFragment_PhotoPath", "");

				// Generate image from file
				b = this.imageUtil.decodeSampledBitmap(photoPath);

				// If rotation fails the unrotated bitmap is kept.
				try {
					b = imageUtil.rotateBitmapByExif(photoPath, b);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// gallery
			if ((requestCode == 1) && (resultCode == Activity.RESULT_OK) && data != null) {
				Uri selectedImage = data.getData();
				TaskHelper.loadThumbnail(getContext(), selectedImage, imageUtil, new ImageUploadCallbacks(this));
				return;
			}

			// A cancelled or failed camera result leaves b null, so nothing is added.
			if(b != null) {
				String base64Str = this.imageUtil.encodeBitmapBase64(b);
				tempPhotoId--;
				// add view to UI
				addPhotoView(b, base64Str, tempPhotoId);
			}
		}
	}

	/**
	 * Records the attachment first, then inflates a photo row as wide as the screen with height
	 * kept in proportion: e.g. a 400 by 300 bitmap on a 1080-pixel-wide screen gets ceil(1080 *
	 * 300 / 400) = 810 pixels. Its delete button, hidden when documentStatus is 2, passes the same
	 * id to an ActionClickListener.
	 */
	public final void addPhotoView(Bitmap pic, String base64Encoding, int id) {
		int imageWidth, imageHeight, padding;

		// An id already present has its image replaced rather than a second entry added.
		this.attachments.put(id, base64Encoding);

		// Inflate apply_leave_photo_view layout
		LayoutInflater lf = LayoutInflater.from(this.getActivity());
		View item = lf.inflate(R.layout.apply_leave_photo_view, null);

		// Set image
		ImageView imageView = (ImageView) item.findViewById(R.id.attachment_photo);
		ImageView deleteButton = (ImageView) item.findViewById(R.id.delete_button);

		padding = AppUtils.dpToPx(10, app);
		imageWidth = getResources().getDisplayMetrics().widthPixels;
		imageHeight = (int) Math.ceil((double) imageWidth * pic.getHeight() / pic.getWidth());

		imageView.setPadding(padding, padding, padding, padding);
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageBitmap(pic);
		if (this.documentStatus == 2) {
			deleteButton.setVisibility(View.GONE);
		}

		// Delete button
		deleteButton.bringToFront();

		ActionClickListener listener = new ActionClickListener(id, 0, this);
		deleteButton.setOnClickListener(listener);

		// add to attachment container
		attachmentContainer.addView(item);

		// Show Add Photo Button if number of photo is less than max
		updateAttachmentState();
	}

	/**
	 * Submit the leave data for processing
	 */
	public static void submitLeave(ApplyLeaveFragment form) {
		// prepare get session ID for request
		String sessionID = MyApplication.getSessionId(form.accountId, form.app);
		// Reads the reason and, for deliver method 0, the typed method text, then either builds a
		// new LeaveRecord or writes the form's fields into the loaded one, and passes the
		// apply-leave JSON from the request builder to sendRequest.
		form.reasonText = form.reasonEdit.getText().toString();
		// The documentStatus sent depends only on the attachments: 1 with any attachment, else 0;
		// the form's own documentStatus field is left unchanged.
		int documentStatus = 0;
		if (form.attachments.size() > 0) {
			documentStatus = 1;
		}
		if (form.deliverMethodId == 0) {
			form.deliverMethodText = form.deliverMethodEdit.getText().toString();
		} else {
			// With a predefined method only its id goes out and the text is sent empty.
			form.deliverMethodText = "";
		}

		if (form.isNewRecord) {
			// A new record takes the creation date as its application date and an empty reject
			// reason.
			LeaveRecord newLeave = new LeaveRecord(form.studentId, form.recordId, form.today, form.attendanceType,
					form.startDate, form.startSession, form.endDate, form.endSession, form.startSessionId,
					form.endSessionId, form.dayCount, form.leaveTypeId, form.leaveTypeName, form.reasonText,
					"", form.approvalStatus, documentStatus, form.deliverMethodId, form.deliverMethodText,
					form.documentName, form.methodName);
			EClassRequestBuilder ctrl = form.leaveRequestBuilder;
			BilingualItem studentInfo = form.student;
			LocalizedOption schoolInfo = form.schoolConfig;
			HashMap adapter = form.attachments;
			form.sendRequest(ctrl.buildApplyLeaveRequest(newLeave, studentInfo, schoolInfo, adapter, sessionID));
		} else {
			// The stored record is changed in place, so leaveRecord holds the submitted values
			// from here on, whatever the request's outcome.
			LeaveRecord existingLeave = form.leaveRecord;
			existingLeave.attendanceType = form.attendanceType;
			existingLeave.startDate = form.startDate;
			existingLeave.startDateType = form.startSession;
			existingLeave.endDate = form.endDate;
			existingLeave.endDateType = form.endSession;
			existingLeave.startSession = form.startSessionId;
			existingLeave.endSession = form.endSessionId;
			existingLeave.duration = form.dayCount;
			existingLeave.leaveTypeId = form.leaveTypeId;
			existingLeave.leaveTypeName = form.leaveTypeName;
			existingLeave.reason = form.reasonText;
			existingLeave.methodId = form.deliverMethodId;
			existingLeave.method = form.deliverMethodText;
			existingLeave.documentStatus = documentStatus;
			existingLeave.modifyTime = form.documentName;
			existingLeave.modifyUser = form.methodName;

			EClassRequestBuilder ctrl = form.leaveRequestBuilder;
			BilingualItem studentInfo = form.student;
			LocalizedOption schoolInfo = form.schoolConfig;
			HashMap adapter = form.attachments;
			form.sendRequest(ctrl.buildApplyLeaveRequest(existingLeave, studentInfo, schoolInfo, adapter, sessionID));
		}
	}

	/**
	 * Encrypts and posts a built request with a 60-second timeout and no retry, then disables
	 * submit and shows a loading dialog at once; this method neither re-enables submit nor
	 * dismisses that dialog itself.
	 */
	public final void sendRequest(JSONObject requestObj) {
		JSONObject e = this.requestHelper.encryptRequest(requestObj.toString());
		String url = this.account.intranetUrl + "eclassappapi/index.php";
		JsonObjectRequest jsonRequest = new JsonObjectRequest(url, e,
				new UploadResponseCallbacks(this, 4), new FileSelectCallbacks(this, 4));
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
		this.app.appComponent.add(jsonRequest);
		this.submitButton.setEnabled(false);
		this.loadingDialog = new LoadingDialogFragment();
		this.loadingDialog.show(this.getActivity().getSupportFragmentManager(), null);
	}

	/**
	 * Sets the add-attachment controls from the count and the statuses, later rules overriding
	 * earlier ones: under maxAttachments they are enabled; at the limit the button is disabled
	 * with the limit label and its row hidden; documentStatus 2 disables the button and hides the
	 * row; approval status 1 with documentStatus 2, or status 2 or 3, disables the button.
	 */
	public final void updateAttachmentState() {
		if (attachments.size() < maxAttachments) {
			addAttachmentButton.setEnabled(true);
			addAttachmentButton.setText(R.string.attach_btn_txt);
			addAttachmentView.setVisibility(View.VISIBLE);
		} else {
			addAttachmentButton.setEnabled(false);
			addAttachmentButton.setText(R.string.attach_btn_reach_limit_txt);
			addAttachmentView.setVisibility(View.GONE);
		}
		if (this.documentStatus == 2) {
			addAttachmentButton.setEnabled(false);
			addAttachmentView.setVisibility(View.GONE);
		}
		if (this.approvalStatus == 1 && this.documentStatus == 2) {
			addAttachmentButton.setEnabled(false);
		}
		if (this.approvalStatus == 2 || this.approvalStatus == 3) {
			addAttachmentButton.setEnabled(false);
		}
	}

	/**
	 * Codes 1 and 2 open the gallery once granted. Code 4 opens the camera: on Android 13 and
	 * later at once, before that only if READ_EXTERNAL_STORAGE is also held, otherwise the storage
	 * explanation appears (code 1 on Android 8 and later, 2 before). A denial, an empty result or
	 * any other code does nothing.
	 */
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissionsCode, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissionsCode, grantResults);
		if (requestCode != 1 && requestCode != 2) {
			if (requestCode == 4 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					this.launchCamera();
				} else {
					int readPermissionCheck = ContextCompat.checkSelfPermission(this.getContext(), "android.permission.READ_EXTERNAL_STORAGE");
					if (readPermissionCheck != PackageManager.PERMISSION_GRANTED) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							this.showPermissionDialog(1);
						} else {
							this.showPermissionDialog(2);
						}
					} else {
						this.launchCamera();
					}
				}
			}
		} else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			this.pickFromGallery();
		}

	}
}
