/*
 * Shows and runs the form for applying for a student's leave, or for viewing and editing one that
 * already exists. onCreate loads the account, student, school and leave settings from local
 * databases. onCreateView fills the form from today's date or from a saved record. Date pickers
 * and day-type spinners write into the temp fields, and refreshDayCount turns them into a legality
 * flag and a day count. Attachments sit in imageDataMap, whether fetched from the server or taken
 * with the camera or gallery. Submitting passes through ConfirmDialog, optionally checks a
 * password, sends an AES-encrypted POST, and shows FinishDialog with the result.
 */
package com.ralravik.eclass.leave;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.AccountSQLiteHandler;
import com.ralravik.eclass.includes.database.ApplyLeaveRecordSQLiteHandler;
import com.ralravik.eclass.includes.encrypt.AESHandler;
import com.ralravik.eclass.includes.image.ImageHandler;
import com.ralravik.eclass.includes.json.JsonWriterHandler;
import app.audio.AudioPlayer;
import com.ralravik.eclass.main.MainActivity;
import com.ralravik.eclass.utils.AccountInfo;
import com.ralravik.eclass.utils.ApplyLeaveRecord;
import com.ralravik.eclass.utils.ApplyLeaveSetting;
import com.ralravik.eclass.utils.Parent;
import com.ralravik.eclass.utils.School;
import com.ralravik.eclass.utils.Student;
import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewApplyLeaveFragment extends Fragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener, AdapterView.OnItemSelectedListener{

	
	/**
	 * Fragment-manager tags for the two date pickers. onDateSet tells them apart by instance, not
	 * by these tags.
	 */
	private static final String DATEPICKER_START_TAG = "start_date_picker";
	private static final String DATEPICKER_END_TAG = "end_date_picker";
	/**
	 * Every attachment download carries this tag, so onPause can cancel all of them with one call.
	 */
	private static final String IMAGE_REQUEST_TAG = "image request";
	private DatePickerDialog startDatePickerDialog;
	private DatePickerDialog endDatePickerDialog;
	private AESHandler mAesHandler;
	/**
	 * Registered with MyApplication in onCreate as the current fragment tag.
	 */
	private static String TAG_APPLYLEAVE_FRAGMENT ="apply_leave_fragment";
	private ApplyLeaveRecordSQLiteHandler mLeaveHandler;
	private ApplyLeaveSetting mLeaveSetting;
	private JsonWriterHandler mJsonWriterHandler;
	private Calendar mCalendar;

	// storing SQL loaded element
	private AccountInfo account;
	private Parent parent;
	private Student student;
	private School school;
	private AccountSQLiteHandler mAccountSQLiteHandler;
	/**
	 * Saved record being edited. It is only loaded when recordID is not -1, so it stays null for a
	 * new application.
	 */
	private ApplyLeaveRecord mleaveRecord;
	private ImageHandler mImageHandler;

	// flag
	private boolean isNewApply;
	/**
	 * True while the attachment download is in flight. onPause turns it into
	 * isImageDownloadPaused, and onResume uses that flag to start the download again.
	 */
	private boolean isImageDownloading = false;
	private boolean isImageDownloadPaused = false;
	private Boolean isRequirePassword;
	private Boolean isRequireDocument;
	/**
	 * Set only by refreshDayCount. The submit handler reads it, so refreshDayCount must have run
	 * before submit is pressed.
	 */
	private Boolean isDateLegal;
	/**
	 * True when the start date passes GlobalFunction.isDateLegal against today. Only checked for
	 * new applications.
	 */
	private Boolean isStartDateLegal;
	private Boolean authCodeEnabled;
	/**
	 * Today's date, formed once in onCreate. It is used for the start-date check and as the apply
	 * date of a new record.
	 */
	private String currentDateString;

	// app data
	private MyApplication myApplication;
	/**
	 * Created in SendApplication just after the request is queued, and dismissed by both response
	 * callbacks.
	 */
	private SubmitLoadingDialog submitLoadingDialog;
	private int appAccountID;
	private int appStudentID;
	private int authCodeStatus;
	private String authCode;

	// apply leave form element
	private Spinner start_day_type;
	private Spinner end_day_type;
	private LinearLayout attachmentContainerLayout;
	private LinearLayout actionButtonContainerLayout;
	private TextView get_start_date;
	private TextView get_end_date;
	private TextView dayCountTextView;
	private TextView dayTextView;
	private TextView reasonTextView;
	private Button attachButton;
	private Button cancelButton;
	private Button submitButton;
	private RelativeLayout attachButtonLayout;

	// attachment Image handler
	private final String SCHOOLAPISUFFIX = "eclassappapi/index.php";
	/**
	 * -1 means a new application. Any other value comes from the CURRENT_RECORDID argument and
	 * selects a saved record.
	 */
	private int recordID = -1 ;
	/**
	 * Maps attachment file ID to its encoded image string. Its size drives the attach-button state
	 * and the document status sent on submit.
	 */
	private HashMap<Integer, String> imageDataMap;
	/**
	 * Counter behind generateFileID. It only goes down, so the first local attachment gets -1.
	 */
	private int newFileID = 0;
	private int documentStatus;
	private int approvalStatus;
	/**
	 * Maximum number of attachments that updateAttachButton allows.
	 */
	private int documentLimit = 1;


	// temp variable for form content
	private String tempStartDate;
	private String tempEndDate;
	private String tempStartDateType;
	private String tempEndDateType;
	private float tempDayCount;
	private String tempReason;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Every handler below is built on the application context, not the activity.
		myApplication = (MyApplication)getActivity().getApplicationContext();
		mAccountSQLiteHandler = new AccountSQLiteHandler(myApplication);
		mLeaveHandler = new ApplyLeaveRecordSQLiteHandler(myApplication);
		mAesHandler = new AESHandler(myApplication.getAesKey());
		mImageHandler = new ImageHandler();
		mJsonWriterHandler = new JsonWriterHandler();

		myApplication.setFragmentTag(TAG_APPLYLEAVE_FRAGMENT);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			// A missing argument keeps -1, so the fragment opens in new-application mode.
			recordID = bundle.getInt("CURRENT_RECORDID", -1);
		}

		isNewApply = recordID==-1;

		// The cast assumes the host activity is MainActivity.
		appAccountID = ((MainActivity)getActivity()).getAppAccountID();
		appStudentID = ((MainActivity)getActivity()).getAppStudentID();
		imageDataMap = new HashMap<Integer,String>();

		student = mAccountSQLiteHandler.getStudentByAppStudentID(appStudentID);
		parent = mAccountSQLiteHandler.getParentbyAppAccountID(appAccountID);
		account = mAccountSQLiteHandler.getAccountInfo(appAccountID);
		// The school lookup needs the student's school code, so the student must be loaded first.
		school = mAccountSQLiteHandler.getSchoolBySchoolCode(student.getSchoolCode());
		mLeaveSetting = mLeaveHandler.getApplyLeaveSetting(appStudentID);


		mCalendar = Calendar.getInstance();
		currentDateString = GlobalFunction.CalendarDateFormater(mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH),mCalendar.get(Calendar.DAY_OF_MONTH));
		// Leave settings are stored as integers. Only the value 1 turns password or document
		// requirements on.
		isRequirePassword = mLeaveSetting.getIsRequirePassword()==1;
		isRequireDocument = mLeaveSetting.getIsRequireDocument()==1;

		// Both pickers start at today. The same fragment listens to both, and onDateSet tells them
		// apart by comparing instances.
		startDatePickerDialog = DatePickerDialog.newInstance(NewApplyLeaveFragment.this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), true);
		endDatePickerDialog =  DatePickerDialog.newInstance(NewApplyLeaveFragment.this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent, so layout params come only from the layout file itself.
		View view = inflater.inflate(R.layout.apply_leave_form_new, null);

		// initiate view element
		NetworkImageView student_photo  = (NetworkImageView) view.findViewById(R.id.student_portrait);
		TextView student_name 	= (TextView) view.findViewById(R.id.student_name);
		TextView student_class 	= (TextView) view.findViewById(R.id.student_class);


		get_start_date = (TextView) view.findViewById(R.id.get_start_date);
		get_end_date   = (TextView) view.findViewById(R.id.get_end_date);
		start_day_type = (Spinner) view.findViewById(R.id.start_day_type);
		end_day_type   = (Spinner) view.findViewById(R.id.end_day_type);
		dayCountTextView = (TextView) view.findViewById(R.id.get_period);
		dayTextView = (TextView)view.findViewById(R.id.day_text);

		attachButtonLayout = (RelativeLayout) view.findViewById(R.id.apply_leave_date_add_attachment_view);
		attachButton = (Button) view.findViewById(R.id.attach_button);
		reasonTextView = (TextView) view.findViewById(R.id.get_reason);

		attachmentContainerLayout = (LinearLayout) view.findViewById(R.id.apply_leave_attachment_container_layout);
		actionButtonContainerLayout = (LinearLayout) view.findViewById(R.id.apply_leave_action_view);
		cancelButton = (Button) view.findViewById(R.id.cancel);
		submitButton = (Button) view.findViewById(R.id.submit);

		// One adapter feeds both spinners. onItemSelected maps positions 0, 1 and 2 to "WD", "AM"
		// and "PM".
		ArrayAdapter<CharSequence> dayTypeAdapter = ArrayAdapter.createFromResource(myApplication, R.array.dateTypes, R.layout.apply_leave_spinner_item);
		dayTypeAdapter.setDropDownViewResource(R.layout.apply_leave_spinner_item);
		start_day_type.setAdapter(dayTypeAdapter);
		end_day_type.setAdapter(dayTypeAdapter);

		// Set listener
		start_day_type.setOnItemSelectedListener(this);
		end_day_type.setOnItemSelectedListener(this);
		get_start_date.setOnClickListener(this);
		get_end_date.setOnClickListener(this);
		attachButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		// set display
		student_name.setText(student.getNameByLanguage());
		student_class.setText(student.getClassNameByLanguage());

		String imageURL = school.getIntranetURL() + student.getOfficalPhotoPath();
		student_photo.setDefaultImageResId(R.drawable.loading);
		// The portrait URL is the school intranet URL followed by the student's photo path. The
		// loading drawable is used both as the placeholder and on error.
		student_photo.setImageUrl(imageURL, AudioPlayer.getInstance(
				getActivity().getApplicationContext()).getImageLoader());
		student_photo.setErrorImageResId(R.drawable.loading);

		if(isNewApply) {
			// Calendar months are zero-based, hence the +1. For example, the fifth day of March
			// becomes "year-3-5", without padding.
			tempStartDate = mCalendar.get(Calendar.YEAR)+"-"+(mCalendar.get(Calendar.MONTH)+1)+"-"+mCalendar.get(Calendar.DAY_OF_MONTH);
			tempEndDate = tempStartDate;
			tempStartDateType = "WD";
			tempEndDateType = "WD";
			tempDayCount = 1;
			tempReason = "";
			approvalStatus = 0;
			documentStatus = 0;
			// Fills isDateLegal and isStartDateLegal for the default one-day, same-date form, so
			// submit can be checked straight away.
			refreshDayCount();
		} else {
			mleaveRecord = mLeaveHandler.getRecordWithAppStudentIDAndRecordID(appStudentID,recordID);
			tempStartDate=  mleaveRecord.getStartDate();
			tempEndDate =  mleaveRecord.getEndDate();
			tempStartDateType =  mleaveRecord.getStartDateType();
			tempEndDateType =  mleaveRecord.getEndDateType();
			tempDayCount =  mleaveRecord.getDuration();
			tempReason =  mleaveRecord.getReason();
			approvalStatus = mleaveRecord.getApprovalStatus();
			documentStatus = mleaveRecord.getDocumentStatus();

			int selectedStartDayType;
			// Maps the stored type back to a spinner position, matching onItemSelected. Any other
			// value falls back to position 0, "WD".
			if(tempStartDateType.equals("WD")) {
				selectedStartDayType=0;
			}else if(tempStartDateType.equals("AM")) {
				selectedStartDayType=1;
			}else if(tempStartDateType.equals("PM")){
				selectedStartDayType=2;
			}else{
				selectedStartDayType=0;
			}
			start_day_type.setSelection(selectedStartDayType);

			int selectedEndDayType;
			if(tempEndDateType.equals("WD")){
				selectedEndDayType=0;
			}else if(tempEndDateType.equals("AM")){
				selectedEndDayType=1;
			}else if(tempEndDateType.equals("PM")){
				selectedEndDayType=2;
			}else {
				selectedEndDayType=0;
			}
			end_day_type.setSelection(selectedEndDayType);


			// disable editing
			attachButton.setEnabled(false);
			attachButton.setText(R.string.attach_btn_downloading_txt);
			get_start_date.setEnabled(false);
			get_end_date.setEnabled(false);
			start_day_type.setEnabled(false);
			end_day_type.setEnabled(false);
			dayCountTextView.setEnabled(false);
			dayTextView.setEnabled(false);

			// Only a record with approval status 0 keeps the reason editable. Statuses 1 and 2
			// lock it.
			if(approvalStatus == 0){
				reasonTextView.setEnabled(true);
			}

			// approved and rejected are not editable
			if(approvalStatus == 1 || approvalStatus == 2){
				reasonTextView.setEnabled(false);
			}

			// submitted form does not need action button container anymore.
			if((approvalStatus == 1 && documentStatus==2)){
				actionButtonContainerLayout.setVisibility(View.GONE);
			}

			// Starts the attachment download. Its callbacks call updateAttachButton, which
			// replaces the "downloading" state.
			getAttachedPhotoFromServer();

		}

		// An unparsable date string shows as empty text, because formatDateStringForDisplay
		// returns "" on ParseException.
		get_start_date.setText(formatDateStringForDisplay(tempStartDate));
		get_end_date.setText(formatDateStringForDisplay(tempEndDate));
		reasonTextView.setText(tempReason);
		dayCountTextView.setText(""+tempDayCount);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so a change to the authorization code status made elsewhere
		// takes effect when the user comes back.
		authCodeChecking();
		if (isImageDownloadPaused) {
			isImageDownloadPaused = false;
			getAttachedPhotoFromServer();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Volley does not deliver callbacks for cancelled requests, so the in-flight flag is reset
		// here and the download is marked for a restart.
		myApplication.appComponent.cancelAll(IMAGE_REQUEST_TAG);
		if (isImageDownloading) {
			isImageDownloading = false;
			isImageDownloadPaused = true;
		}
	}

	private void authCodeChecking(){
		// authCode checking
		authCodeEnabled = GlobalFunction.isAuthCodeEnabled(school.getSchoolCode(), myApplication);

		// When auth codes are off for the school, the submit button's enabled state is left
		// unchanged.
		if(authCodeEnabled){
			authCode = MyApplication.getAuthorizationCode(myApplication, parent.getUserID(), school.getSchoolCode());
			authCodeStatus = MyApplication.getAuthorizationCodeStatus(myApplication, parent.getUserID(), school.getSchoolCode());

			// Status 0 disables submit and greys it with the shadow color. Any other status
			// restores the normal selector background.
			if(authCodeStatus==0) {
				submitButton.setEnabled(false);
				submitButton.setBackgroundColor(getResources().getColor(R.color.shadow_color));

			} else {
				submitButton.setEnabled(true);
				submitButton.setBackgroundResource(R.drawable.onclick_effect_selector_apply_leave_submit);

			}
		}
	}

	private void getAttachedPhotoFromServer() {

		String sessionID = MyApplication.getSessionId(appAccountID, myApplication);
		// The request is built from the loaded record, so this must only run in edit mode, where
		// mleaveRecord is set.
		JSONObject requestObject = mJsonWriterHandler.buildLeaveRecordImageRequest(mleaveRecord,sessionID);
		// The JSON body is AES-encoded before sending, and the reply is decoded with the same
		// handler.
		JSONObject encrypted_eclass_request = mAesHandler.EncodeInfo(requestObject.toString());

		String url = school.getIntranetURL() + SCHOOLAPISUFFIX;
		JsonObjectRequest getImageRequest = new JsonObjectRequest(Request.Method.POST, url, encrypted_eclass_request,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						isImageDownloading = false;
						JSONObject decrypted_eclass_request = mAesHandler.DecodeInfo(response);

						GlobalFunction.showLog("i", "attached images", decrypted_eclass_request.toString());

						try {
							// Result holds two parallel arrays. ImageData[i] is an encoded image
							// and FileID[i] is its server ID, so both are read by the same index.
							JSONObject Result = decrypted_eclass_request.getJSONObject("Result");
							JSONArray ImageData = Result.getJSONArray("ImageData");
							JSONArray FileID = Result.getJSONArray("FileID");

							for (int i = 0; i < ImageData.length(); i++) {

								String image_string = (String) ImageData.get(i);
								int image_fileID = FileID.getInt(i);

								Bitmap ImageBitmap = mImageHandler.StringToBitmap(image_string);
								// Each image is decoded, then added to both the layout and
								// imageDataMap under its server file ID.
								addAttachmentImageView(ImageBitmap,image_string,image_fileID);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						updateAttachButton();
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error no images are added. updateAttachButton then re-enables
				// attaching, unless document status is 2.
				isImageDownloading = false;
				updateAttachButton();
			}
		});

		getImageRequest.setTag(IMAGE_REQUEST_TAG);
		isImageDownloading = true;
		myApplication.appComponent.add(getImageRequest);
	}

	private void updateAttachButton(){

		// With documentLimit 1, zero attachments enables the button and one attachment disables it
		// with the limit text.
		if(imageDataMap.size()<documentLimit){
			// still have space for uploading file
			attachButton.setEnabled(true);
			attachButton.setText(R.string.attach_btn_txt);
		} else {
			// reach maximum files
			attachButton.setEnabled(false);
			attachButton.setText(R.string.attach_btn_reach_limit_txt);
		}

		// Document status 2 disables the button whatever the count, but leaves the text set above.
		if(documentStatus == 2) {
			attachButton.setEnabled(false);
		}
	}

	/**
	 * Request codes that onActivityResult uses to tell camera results from gallery results.
	 */
	static final int REQUEST_TAKE_PHOTO = 0;
	static final int REQUEST_PICK_IMAGE = 1;

	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = getActivity().getExternalFilesDir(null);
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);

		// Remember the file path for onActivityResult
		String tempPhotoPath = image.getAbsolutePath();
		SharedPreferences sharedPreferences = myApplication.getSharedPreferences(MyApplication.getPrefsName(),
				getActivity().MODE_PRIVATE);
		// The path goes into shared preferences rather than a field, so onActivityResult can still
		// find it if this fragment is recreated while the camera activity is in front.
		sharedPreferences.edit().putString("NewApplyLeaveFragment_PhotoPath", tempPhotoPath).apply();
		return image;
	}

	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				// Error occurred while creating the File
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
			}
		}
	}

	private void dispatchSelectImageIntent(){
		// Opens the external image collection. The returned content URI is turned into a file path
		// in onActivityResult.
		Intent takePictureIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(takePictureIntent, REQUEST_PICK_IMAGE);
	}


	private String formatDateStringForDisplay(String dateString){

		SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd");
		// "(E)" adds the short weekday name in parentheses after the locale-formatted date from
		// GlobalFunction.formatDate.
		SimpleDateFormat dayFormat = new SimpleDateFormat("(E)");
		String dateStringForDisplay = "";

		try {
			// The "yyyy-MM-dd" pattern still parses unpadded values such as "year-3-5", since
			// numeric fields accept fewer digits when parsing.
			Date dateFromDatabase = dbFormat.parse(dateString);
			Timestamp timeStamp =  new Timestamp(dateFromDatabase.getTime());
			dateStringForDisplay = GlobalFunction.formatDate(timeStamp,myApplication,false,false);
			String dayString = dayFormat.format(dateFromDatabase);
			dateStringForDisplay += dayString;
		}catch (ParseException e){

		}

		return dateStringForDisplay;
	}

	private void refreshDayCount(){

		// isDateLegal checks that start comes before end, and the same helper checks that the
		// start is not before today. Both flags are read later by the submit handler.
		isDateLegal = GlobalFunction.isDateLegal(tempStartDate,tempEndDate);
		isStartDateLegal = GlobalFunction.isDateLegal(currentDateString,tempStartDate);
		tempDayCount = GlobalFunction.DaysBetweenDates(tempStartDate,tempEndDate);

		// When the helper returns 1, these type pairs are marked illegal: start "PM" with end "AM"
		// or "WD", and start "WD" with end "AM".
		if(tempDayCount==1 && ((tempStartDateType.equals("PM") && tempEndDateType.equals("AM")) ||
				(tempStartDateType.equals("PM") && tempEndDateType.equals("WD")) ||
				(tempStartDateType.equals("WD") && tempEndDateType.equals("AM"))))  {
			isDateLegal = false;
		}

		// A "PM" start and an "AM" end each remove half a day. For example, a count of 3 with
		// start "PM" and end "AM" becomes 3 - 0.5 - 0.5 = 2.
		if(tempStartDateType.equals("PM")){
			tempDayCount-=0.5;
		}

		if(tempEndDateType.equals("AM")){
			tempDayCount-=0.5;
		}

		String day_count_string;

		if(isDateLegal){
			// Whole counts show without a decimal, so 2.0 shows as "2" while 1.5 shows as "1.5".
			// An illegal range shows "-".
			if(tempDayCount - (int)tempDayCount!=0){
				day_count_string = tempDayCount +"";
			}else{
				day_count_string = (int)tempDayCount +"";
			}
		} else {
			day_count_string = "-";
		}

		dayCountTextView.setText(day_count_string);
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){

		// if press back button , the returned resultCode is RESULT_CANCELED
		super.onActivityResult(requestCode, resultCode, data);
		// The locale is applied again after returning from the camera or gallery activity.
		GlobalFunction.updateLocale(myApplication);

		Bitmap bitmap = null;

		// A cancelled capture returns a result other than RESULT_OK, so no bitmap is made and
		// nothing is attached.
		if(requestCode==REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK){

			SharedPreferences sharedPreferences = myApplication.getSharedPreferences(MyApplication.getPrefsName(),
					getActivity().MODE_PRIVATE);
			// Reads back the path that createImageFile saved. The decoded bitmap is then rotated
			// through ImageHandler.rotateImageIfNeeded.
			String tempPhotoPath = sharedPreferences.getString("NewApplyLeaveFragment_PhotoPath","");

			bitmap = mImageHandler.decodeBitmap(tempPhotoPath,1000,1000,false);
			try {
				// If rotation fails with an IOException, the decoded bitmap from the line above is
				// kept unrotated.
				bitmap = ImageHandler.rotateImageIfNeeded(tempPhotoPath,bitmap);
			}catch (IOException ie){
				ie.printStackTrace();
			}
		}

		if(requestCode==REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data!=null){

			Uri selectedImage = data.getData();
			// Turns the picked content URI into a file path by querying its DATA column. The
			// cursor is closed in finally even if reading fails.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getActivity().getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			String picturePath = null;
			if (cursor != null) {
				try {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (cursor.moveToFirst() && columnIndex >= 0) {
						picturePath = cursor.getString(columnIndex);
					}
				} finally {
					cursor.close();
				}
			}

			// If the URI gives no path, bitmap stays null and nothing is attached.
			if (picturePath != null) {
				bitmap = mImageHandler.decodeBitmap(picturePath,1000,1000,false);
			}
		}

		if(bitmap!=null){
			// Bitmap image is selected / taken
			String bitmapString = mImageHandler.BitmapToString(bitmap,true);
			addAttachmentImageView(bitmap,bitmapString,generateFileID());
		}
	}

	private int generateFileID(){
		// Pre-decrement hands out -1, -2 and so on. This keeps local keys apart from each other
		// and from server file IDs that are not negative.
		return --newFileID;
	}

	private void addAttachmentImageView(Bitmap bitmap,String bitmapString,final int fileID){

		// The entry is stored before the view is built, so the map and the layout stay in step
		// with each other.
		imageDataMap.put(fileID,bitmapString);
		// init view
		View attachmentView;
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		attachmentView = inflater.inflate(R.layout.apply_leave_photo_view,null);
		ImageView attachmentImageView = (ImageView)attachmentView.findViewById(R.id.attachment_photo);
		final ImageView deleteButton = (ImageView) attachmentView.findViewById(R.id.delete_button);

		int image_padding_in_dp = 10;
		int image_padding_in_px = GlobalFunction.convertDpToPx(image_padding_in_dp,myApplication);

		int display_width_in_px = getResources().getDisplayMetrics().widthPixels;
		double imageviewW = display_width_in_px ;
		// The image spans the screen width and keeps the bitmap's aspect ratio. For example, a
		// 1080 px screen and a 1000x750 bitmap give ceil(1080*750/1000) = 810 px of height.
		double imageviewH = Math.ceil((imageviewW*bitmap.getHeight())/bitmap.getWidth());;

		attachmentImageView.setPadding(image_padding_in_px,image_padding_in_px,image_padding_in_px,image_padding_in_px);
		attachmentImageView.setLayoutParams(new RelativeLayout.LayoutParams((int)imageviewW,(int)imageviewH));
		attachmentImageView.setScaleType(ImageView.ScaleType.FIT_XY);

		attachmentImageView.setImageBitmap(bitmap);


		// Document status 2 hides the delete button, so attachments cannot be removed.
		if(documentStatus == 2) {
			deleteButton.setVisibility(View.GONE);
		}

		// Brought in front of the image so taps reach it and not the photo.
		deleteButton.bringToFront();
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(R.string.delete_document_alert);

				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// User clicked OK button
						attachmentContainerLayout.removeView((View) v.getParent());
						imageDataMap.remove(fileID);
						updateAttachButton();
					}
				});

				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.setCancelable(true);
				builder.create().show();
			}
		});

		attachmentContainerLayout.addView(attachmentView);
		updateAttachButton();
	}

	private void submitRecord(){

		String sessionID = MyApplication.getSessionId(appAccountID, myApplication);

		// An empty reason is stored as "". The submit handler has already rejected an empty reason
		// before this runs.
		if(reasonTextView.getText().toString().equals("")){
			tempReason = "";

		} else {
			tempReason = reasonTextView.getText().toString();
		}

		int tempDocumentStatus;
		// Document status is 1 when at least one attachment exists, including images fetched from
		// the server, and 0 otherwise.
		if(imageDataMap.size()>0) {
			tempDocumentStatus = 1;
		} else {
			tempDocumentStatus = 0;
		}

		if(isNewApply){
			// A new record takes recordID -1 and today's date as its apply date. Approval status
			// is still the 0 set in onCreateView.
			ApplyLeaveRecord newRecord = new ApplyLeaveRecord(appStudentID,recordID,
					currentDateString, tempStartDate, tempStartDateType, tempEndDate, tempEndDateType,
					tempDayCount, tempReason, approvalStatus, tempDocumentStatus);

			SendApplication(mJsonWriterHandler.BuildApplyLeaveRequest(newRecord,student,parent,imageDataMap,sessionID));

		} else {
			// update item
			mleaveRecord.setStartDate(tempStartDate);
			mleaveRecord.setStartDateType(tempStartDateType);
			mleaveRecord.setEndDate(tempEndDate);
			mleaveRecord.setEndDateType(tempEndDateType);
			mleaveRecord.setReason(tempReason);
			mleaveRecord.setDuration(tempDayCount);
			mleaveRecord.setDocumentStatus(approvalStatus);
			mleaveRecord.setDocumentStatus(tempDocumentStatus);

			SendApplication(mJsonWriterHandler.BuildApplyLeaveRequest(mleaveRecord,student,parent,imageDataMap,sessionID));
		}
	}

	public void SendApplication(JSONObject jsonObject){

		GlobalFunction.showLog("i", "requestObject", jsonObject.toString());
		// The payload is logged before encryption, then AES-encoded and posted to the school's API
		// endpoint.
		JSONObject encrypted_eclass_request = mAesHandler.EncodeInfo(jsonObject.toString());

		String url = school.getIntranetURL() + SCHOOLAPISUFFIX;
		JsonObjectRequest submitApplyRequest = new JsonObjectRequest(Request.Method.POST, url, encrypted_eclass_request,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						// Button is blocked after submit
						// start to unblocked only when response is received.
						submitButton.setEnabled(true);
						submitLoadingDialog.dismiss();

						JSONObject decrypted_eclass_request = mAesHandler.DecodeInfo(response);

						GlobalFunction.showLog("i", "onResponse", decrypted_eclass_request.toString());

						String ReturnResult;
						int FileUpdateSuccess;

						try {
							ReturnResult = decrypted_eclass_request.getString("ReturnResult");
							// FileUpdateSuccess is inside Result, while ReturnResult sits at the
							// top level of the decrypted reply.
							FileUpdateSuccess = decrypted_eclass_request.getJSONObject("Result").getInt("FileUpdateSuccess");

							GlobalFunction.showLog("i","ReturnResult",ReturnResult);
							GlobalFunction.showLog("i","FileUpdateSuccess",FileUpdateSuccess+"");

							// Pass return result to fragment, so that the dialog will know the fail/success
							FinishDialog finishDialog = new FinishDialog();
							Bundle argument = new Bundle();
							argument.putString("ReturnResult",ReturnResult);
							argument.putInt("FileUpdateSuccess",FileUpdateSuccess);
							finishDialog.setArguments(argument);

							// show finish Dialog
							finishDialog.show(getActivity().getSupportFragmentManager(), null);

						} catch (JSONException e1) {

							// Without arguments FinishDialog keeps its defaults "N" and 0, so a
							// malformed reply shows the failure message.
							new FinishDialog().show(getActivity().getSupportFragmentManager(), null);
							e1.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				submitButton.setEnabled(true);
				submitLoadingDialog.dismiss();

				GlobalFunction.showLog("i", "onErrorResponse", error.toString());
				// A network error or timeout also leads to the failure dialog, through
				// FinishDialog's defaults.
				new FinishDialog().show(getActivity().getSupportFragmentManager(), null);
			}
		});

		int socketTimeout = 60000;
		int maxRetries = 0;
		// The request waits up to 60 seconds and is never resent, so a slow submit cannot reach
		// the server twice.
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		submitApplyRequest.setRetryPolicy(policy);

		myApplication.appComponent.add(submitApplyRequest);
		// Submit stays disabled until a callback re-enables it. The loading dialog cannot be
		// cancelled, which blocks other input in the meantime.
		submitButton.setEnabled(false);

		// create a loading dialog to block all functions, disabled back button and touch event
		submitLoadingDialog = new SubmitLoadingDialog();
		submitLoadingDialog.show(getActivity().getSupportFragmentManager(), null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){

			case R.id.get_start_date:
				startDatePickerDialog.setVibrate(true);
				startDatePickerDialog.setCloseOnSingleTapDay(false);
				// Picking is limited to this year and next year. closeOnSingleTapDay(false) keeps
				// the picker open after a day is tapped.
				startDatePickerDialog.setYearRange(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.YEAR)+1);
				startDatePickerDialog.show(getActivity().getSupportFragmentManager(), DATEPICKER_START_TAG);
			break;

			case R.id.get_end_date:
				endDatePickerDialog.setVibrate(true);
				endDatePickerDialog.setCloseOnSingleTapDay(false);
				endDatePickerDialog.setYearRange(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.YEAR)+1);
				endDatePickerDialog.show(getActivity().getSupportFragmentManager(), DATEPICKER_END_TAG);
			break;

			case R.id.submit:

				// Checks run in order: the date range, then the start date for new applications
				// only, then a non-empty reason. Only if all pass does the confirmation dialog
				// open.
				if(!isDateLegal){
					Toast.makeText(getActivity(), getString(R.string.invalid_date), Toast.LENGTH_SHORT).show();
				} else if (isNewApply && !isStartDateLegal){
					Toast.makeText(getActivity(), getString(R.string.invalid_start_date), Toast.LENGTH_SHORT).show();
				} else if (reasonTextView.getText().toString().isEmpty()){
					Toast.makeText(getActivity(), getString(R.string.reason_empty), Toast.LENGTH_SHORT).show();
				} else{
					// show confirmation dialog
					ConfirmDialog confirmDialog = new ConfirmDialog();
					confirmDialog.show(getActivity().getSupportFragmentManager(), null);
				}

				break;

			case R.id.attach_button:
				// The choice dialog only opens when no attachment exists, which matches
				// documentLimit 1.
				if(imageDataMap.size()<1) {
					AttachImageDialog attachImageDialog = new AttachImageDialog();
					attachImageDialog.show(getActivity().getSupportFragmentManager(), null);
				}
				break;


			case R.id.cancel:
				// Leaves the form through the activity's back handling, without saving anything.
				getActivity().onBackPressed();
				break;



		}

	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int month, int day) {
		// Both pickers share this callback. The instance comparison decides which date changes,
		// and the day count is then recomputed.
		if(datePickerDialog == startDatePickerDialog) {
			tempStartDate = year+"-"+(month+1)+"-"+day;
			get_start_date.setText(formatDateStringForDisplay(tempStartDate));
		}

		if(datePickerDialog == endDatePickerDialog) {
			tempEndDate = year+"-"+(month+1)+"-"+day;
			get_end_date.setText(formatDateStringForDisplay(tempEndDate));
		}

		refreshDayCount();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		String type = "";
		// Positions follow the dateTypes array order. An unexpected position leaves type as "",
		// which matches none of the checks in refreshDayCount.
		switch (position){
			case 0:
				type = "WD";
				break;
			case 1:
				type = "AM";
				break;
			case 2:
				type = "PM";
				break;
			default:
				break;
		}

		// Dispatches on the spinner's view ID to decide which day type changes.
		switch (parent.getId()){
			case R.id.start_day_type:
				tempStartDateType = type;
				break;
			case R.id.end_day_type:
				tempEndDateType = type;
				break;
			default:
				break;
		}

		refreshDayCount();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	// Dialog
	private class FinishDialog extends DialogFragment {

		/**
		 * Defaults used when no arguments arrive. Any ReturnResult other than "Y" shows the
		 * failure text.
		 */
		String ReturnResult = "N";
		int FileUpdateSuccess = 0;

		@Override
		public void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			Bundle arguments = getArguments();

			if(arguments!=null) {
				ReturnResult = arguments.getString("ReturnResult");
				FileUpdateSuccess = arguments.getInt("FileUpdateSuccess",0);

				GlobalFunction.showLog("i","ReturnResult_bundle",ReturnResult);
				GlobalFunction.showLog("i","FileUpdateSuccess_bundle",FileUpdateSuccess+"");

			}

			GlobalFunction.showLog("i","ReturnResult",ReturnResult);
			GlobalFunction.showLog("i","FileUpdateSuccess",FileUpdateSuccess+"");


		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstaceState){

			String title;
			String message;

			// On success, the message depends on the settings. If documents are not required, the
			// plain success text is shown. If they are required and the upload succeeded, the
			// success text is shown. Otherwise a reminder with the submit-within-days value is
			// shown, plus any non-empty remarks.
			if(ReturnResult.equals("Y")) {
				title = getString(R.string.apply_success);
				if (isRequireDocument) {
					if (FileUpdateSuccess == 1) {
						message = getString(R.string.apply_success_content);
					} else {
						message = getString(R.string.upload_reminder_front) +
								mLeaveSetting.getDocumentSubmitWithinDay() +
								getString(R.string.upload_reminder_end);

						String remarks = mLeaveSetting.getDocumentSubmitRemarks();

						if(remarks!=null && !remarks.equals("")) {
							message += "\n"+mLeaveSetting.getDocumentSubmitRemarks();
						}
					}
				} else {
					message = getString(R.string.apply_success_content_not_require_doc);
				}
			} else {
				title = getString(R.string.apply_fail);
				message = getString(R.string.apply_fail_content);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(title);
			builder.setMessage(message);

			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// User clicked OK button
					dismiss();
					getActivity().onBackPressed();
				}
			});

			return builder.create();
		}
	}

	private class ConfirmDialog extends DialogFragment {

		EditText passwordEditText;

		@Override
		public Dialog onCreateDialog(Bundle savedInstaceState){

			// One layout serves both cases. The password field is hidden when the leave settings
			// do not require a password.
			View passwordInputView = getActivity().getLayoutInflater().inflate(R.layout.apply_leave_dialog_with_password, null);
			passwordEditText = (EditText) passwordInputView.findViewById(R.id.password_field);

			if (!isRequirePassword) {
				passwordEditText.setVisibility(View.GONE);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setView(passwordInputView);

			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// Hides the soft keyboard that the password field may have opened before
					// submitting.
					hideKeyboard();

					if (isRequirePassword) {
						String passwordInput = passwordEditText.getText().toString();

						// check input password is correct
						if (passwordInput.equals(account.getPassword())) {
							submitRecord();
						} else {
							// wrong password
							Toast.makeText(getActivity(), getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
						}

					} else {
						submitRecord();
					}

				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dismiss();
				}
			});

			return builder.create();
		}
	}

	private class SubmitLoadingDialog extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstaceState){

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.submitting_leave);

			// Not cancelable, so neither back nor an outside tap can close it before a response
			// arrives.
			this.setCancelable(false);

			return builder.create();
		}
	}

	private class AttachImageDialog extends DialogFragment implements DialogInterface.OnClickListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstaceState){

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// Items follow the order of select_image_option_array. Index 0 launches the camera and
			// index 1 opens the gallery.
			builder.setItems(R.array.select_image_option_array, this);
			return builder.create();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
				case 0:
					dispatchTakePictureIntent();
					break;

				case 1:
					dispatchSelectImageIntent();
					break;


			}
		}
	}

	private void hideKeyboard() {
		// Uses the view that currently has focus as the window-token source. With no focused view,
		// nothing happens.
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
