/*
 * Shows one student's daily health form and submits it to the school server. The form can hold a
 * body temperature, a health code image and a rapid antigen test result. onCreate reads the
 * arguments and the modules switched on for the student, and sets the Boolean flags, the settings
 * and the pickers. onCreateView relies on those, so it must run after onCreate. For a new record,
 * onCreateView fills in today's defaults. For an existing record, it loads the row from the local
 * database and, when images apply, asks the server for them. Pickers, photo capture and the status
 * dialog write into the shared fields recordDate, recordTime, temperatureValue, attachments and
 * rapidStatusCode. onClick checks those fields and then either calls submitRecord or opens a
 * confirmation dialog, and both paths send an encrypted JSON body through the app's Volley queue.
 */
package app.temperature;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import app.background.PermissionRequestListener;
import app.background.ActionClickListener;
import app.background.ApplyLeavePasswordDialog;
import app.background.DialogClickListener;
import app.background.ImageOptionDialogFragment;
import app.background.LoadingDialogFragment;
import app.background.ViewUtils;

import app.model.BilingualItem;
import app.model.FormItem;
import app.model.LocalizedOption;
import app.model.SchoolInfo;
import app.model.TemperatureRecord;

import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import app.dialog.CancelClickListener;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import app.picker.RecordArrayAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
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
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.core.EClassDatabase;
import app.core.GroupMessageDao;
import app.core.SurveyDao;
import app.core.TaskHolder;

import app.data.AppDataHelper;
import app.dispatch4.ImageHelper;
import app.dispatch4.PayloadDispatcher;
import app.media.TaskHelper;
import app.net.ToolbarHelper;
import app.request.EClassRequestBuilder;
import app.model2.AppUtils;
import app.groupmessage.DisagreeListener;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for the date picker, the time picker and every clickable view, so one
 * object holds both the form's state and its event handling.
 */
public class ApplyTemperatureFragment extends Fragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener {
    public DatePickerDialog datePicker;
    public TimePickerDialog timePicker;
    public LoadingDialogFragment loadingDialog;
    public Calendar calendar;
    public RelativeLayout attachmentView;
    public RelativeLayout celsiusView;
    public RelativeLayout rapidStatusView;
    public TextView rapidStatusText;
    public View attachmentSeparator;
    public LinearLayout attachmentContainer;
    public int accountId;
    public Button addAttachmentButton;
    public int studentId;
    public TemperatureRecord temperatureRecord;
    public LocalizedOption account;
    public boolean isNewRecord;
    public BilingualItem student;
    public SchoolInfo school;
    public String recordDate;
    public String sessionId;
    public String recordTime;
    /**
     * Raw map from an Integer photo key to the photo as a Base64 string. addPhotoView clears it
     * before each insert, so it holds at most one entry, and submit checks its size to see if a
     * photo is present.
     */
    public HashMap attachments;
    public String temperatureValue;
    public MyApplication app;
    public TaskHelper photoPicker;
    public AppDataHelper jsonConverter;
    public EClassDatabase dataAccess;
    public SurveyDao settingsStore;
    public GroupMessageDao temperatureDao;
    public ImageHelper imageHelper;
    public EClassRequestBuilder requestFactory;
    public Boolean isHealthCode;
    public Boolean isBodyTemperature;
    public Boolean isRapidTest;
    public String ratPhotoUpload;
    public String ratPhotoCompulsory;
    public Boolean isRatWaiveUser;
    public String notApplicableSetting;
    public TextView dateView;
    public TextView timeView;
    public EditText celsiusInput;
    public Button cancelButton;
    public Button submitButton;
    /**
     * Decremented before each camera photo is keyed, so camera keys run -1, -2 and so on.
     */
    public int attachmentCount = 0;
    /**
     * 0 means no rapid test result has been chosen, and submit blocks while the rapid test module
     * is on. A loaded record shows 1 as positive (red) and 2 as negative. New records of waived
     * users start at 3, and a loaded record shows any value other than 1 or 2 as not applicable.
     */
    public int rapidStatusCode = 0;
    /**
     * -1 marks a new record. onCreate keeps it when the argument is absent, and isNewRecord is
     * derived from it.
     */
    public int recordId = -1;

    /**
     * Replaces any earlier attachment instead of adding a second one: the map and the container
     * are both cleared first. The photo is scaled to the screen width with its aspect ratio kept.
     * For example, a 1000x750 bitmap on a 1080-pixel-wide screen gets a height of
     * ceil(750*1080/1000) = 810.
     */
    public final void addPhotoView(Bitmap bitmap, String photoString, int photo_count) {
        attachments.clear();
        attachmentContainer.removeAllViews();
        attachments.put(photo_count, photoString);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.apply_leave_photo_view, null);
        ImageView attachmentPhoto = view.findViewById(R.id.attachment_photo);
        ImageView deleteBtn = view.findViewById(R.id.delete_button);
        int photoPadding = AppUtils.dpToPx(10, app);
        double width = getResources().getDisplayMetrics().widthPixels;
        double height = Math.ceil(bitmap.getHeight() * width / bitmap.getWidth());
        attachmentPhoto.setPadding(photoPadding, photoPadding, photoPadding, photoPadding);
        attachmentPhoto.setLayoutParams(new RelativeLayout.LayoutParams((int) width, (int) height));
        attachmentPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
        attachmentPhoto.setImageBitmap(bitmap);
        deleteBtn.setVisibility(View.GONE);
        deleteBtn.bringToFront();
        deleteBtn.setOnClickListener(new ActionClickListener(photo_count, 5, this));
        attachmentSeparator.setVisibility(View.VISIBLE);
        attachmentContainer.addView(view);
        // Re-enables the add button and sets its label to match the rapid test mode.
        updateAttachmentButton();
    }

    /**
     * Creates a uniquely named JPEG in the app's external files directory for the camera to write
     * into.
     */
    public final File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = ViewUtils.concatThree("JPEG_", timeStamp, "_");
        File storageDir = getActivity().getExternalFilesDir(null);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        String photoPath = image.getAbsolutePath();
        // onActivityResult reads the photo path back from this same preference key, so the camera
        // result does not depend on any field of this fragment.
        app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString("NewApplyTemperatureFragment_PhotoPath", photoPath).apply();
        return image;
    }

    /**
     * On Android 13 and later, the system photo picker wrapped by photoPicker is used, and its
     * result goes to the PhotoCallback given in onCreateView. Earlier versions use a PICK intent
     * whose result arrives in onActivityResult with request code 1.
     */
    public final void pickImageFromGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            photoPicker.launch(2);
            return;
        }
        Intent attachmentIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(attachmentIntent, 1);
    }

    /**
     * Starts the camera with request code 0, but only when some app can handle the capture intent
     * and the target file could be created. In every other case it returns without any message to
     * the user.
     */
    public final void capturePhoto() {
        Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        File photoFile;
        Uri photoURI;
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                // The authority must match the FileProvider declared for the app, or getUriForFile
                // throws IllegalArgumentException.
                String fileProviderName = getContext().getPackageName() + ".fileprovider";
                photoURI = FileProvider.getUriForFile(getContext(), fileProviderName, photoFile);
                // The "output" extra makes the camera write the full-size image into the file
                // rather than return a small thumbnail.
                takePictureIntent.putExtra("output", photoURI);
                startActivityForResult(takePictureIntent, 0);
            }
        }
    }

    /**
     * Normalises the typed temperature to one decimal place and writes it back to both the field
     * and the input, so "37" becomes "37.0". Text that is not a number, such as "--", makes
     * Float.valueOf throw NumberFormatException, which is not caught here.
     */
    public final void formatTemperatureInput() {
        Float temperature = Float.valueOf(celsiusInput.getText().toString());
        temperatureValue = String.format("%.1f", new Object[]{temperature});
        celsiusInput.setText(temperatureValue);
    }

    /**
     * Turns a yyyy-MM-dd string into the app's date text followed by the weekday in brackets, in
     * English or in Traditional Chinese depending on the app language. If parsing fails, it
     * returns an empty string.
     */
    public final String formatDateDisplay(String chosenDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat weekFormat = AppUtils.getAppLanguage() == "en" ? new SimpleDateFormat("(E)") : new SimpleDateFormat("(E)", Locale.TRADITIONAL_CHINESE);
        String formattedDate = "";
        try {
            Date date = format.parse(chosenDate);
            Timestamp timestamp = new Timestamp(date.getTime());
            String fixDate = AppUtils.formatChatDate(timestamp, app, false, false);
            formattedDate = fixDate + weekFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /** The time picker's answer. */
    @Override
    public final void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        setRecordTime(hourOfDay, minute);
    }

    /**
     * Stores the picked time as HH:mm, but never later than "now". Here "now" is taken from
     * calendar, which was captured in onCreate, and only hours and minutes are compared. For
     * example, with calendar at 09:15, picking 10:00 shows a toast and keeps "09:15", while
     * picking 08:40 keeps "08:40". On a parse error, recordTime may already hold the picked value
     * even though the label is unchanged.
     */
    public final void setRecordTime(int hourOfDay, int minute) {
        try {
            recordTime = AppUtils.formatTime(hourOfDay, minute);
            String currentTime = AppUtils.formatTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date currentTimeDate = sdf.parse(currentTime);
            Date pickedTimeDate = sdf.parse(recordTime);
            // A time later than now is replaced by the current time
            if (pickedTimeDate.compareTo(currentTimeDate) > 0) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.apply_temperature_future_time, Toast.LENGTH_LONG).show();
                timeView.setText(toDisplayTime(currentTime));
                recordTime = currentTime;
            } else {
                timeView.setText(toDisplayTime(recordTime));
            }
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
    }

    /**
     * Opens the confirmation dialog with the isTemperatureRecord flag set. What follows a
     * confirmation is decided by the ApplyDialogListener built with code 2, which also receives
     * this fragment.
     */
    public final void showImageUploadDialog() {
        ApplyLeavePasswordDialog alpd = new ApplyLeavePasswordDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTemperatureRecord", true);
        alpd.setArguments(bundle);
        alpd.host = new ApplyDialogListener(this, 2);
        alpd.show(getActivity().getSupportFragmentManager(), null);
    }

    @Override
    public final void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
        // Only the fragment's own date picker may change recordDate. Its month is passed on
        // unchanged to AppUtils.formatDate, in the same form that Calendar.MONTH gives elsewhere
        // in this class.
        if (dialog == datePicker) {
            recordDate = AppUtils.formatDate(year, month, day);
            dateView.setText(formatDateDisplay(recordDate));
        }
    }

    /**
     * Dispatches every click on the form by view id. Ids not listed here are ignored.
     */
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_temperature_rapid_status_view: {
                AlertDialog.Builder statusDialog = new AlertDialog.Builder(getContext());
                // The order of this list is the order of the choices: negative is always first and
                // positive second. Not applicable comes third, and only some users get it.
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add(app.getResources().getString(R.string.apply_temperature_rapid_negativeText));
                arrayList.add(app.getResources().getString(R.string.apply_temperature_rapid_positiveText));
                // Not applicable is offered to waived users. It is also offered when the school
                // flag is "1" or was not found at all (null). Any other flag value, for example
                // "0", leaves only the two results.
                if (isRatWaiveUser) {
                    arrayList.add(app.getResources().getString(R.string.apply_temperature_rapid_not_applicable));
                } else if (notApplicableSetting != null && notApplicableSetting.equals("1")) {
                    arrayList.add(app.getResources().getString(R.string.apply_temperature_rapid_not_applicable));
                } else if (notApplicableSetting == null) {
                    arrayList.add(app.getResources().getString(R.string.apply_temperature_rapid_not_applicable));
                }
                RecordArrayAdapter adapter = new RecordArrayAdapter(this, getContext(), arrayList);
                // The choice made is handled by DialogClickListener with code 17, which receives
                // this fragment.
                statusDialog.setAdapter(adapter, new DialogClickListener(this, 17));
                statusDialog.show();
                break;
            }
            case R.id.btn_add_attachment: {
                ImageOptionDialogFragment dialog = new ImageOptionDialogFragment();
                dialog.listener = new ImageSourceListener(this);
                dialog.show(getActivity().getSupportFragmentManager(), null);
                break;
            }
            case R.id.cancel: {
                getActivity().onBackPressed();
                break;
            }
            case R.id.date: {
                // Limits the picker to the current year and the years on either side. For example,
                // in 2024 the range is 2023 to 2025.
                int year = calendar.get(Calendar.YEAR);
                datePicker.setVibrate(true);
                int minYear = year - 1;
                int maxYear = year + 1;
                datePicker.setYearRange(minYear, maxYear);
                datePicker.show(getActivity().getSupportFragmentManager(), "date_picker");
                break;
            }
            case R.id.submit: {
                // Each of the four terms requires isBodyTemperature, so the whole condition is
                // true exactly when the body temperature module is on.
                if (isBodyTemperature && isHealthCode || isBodyTemperature && !isHealthCode || isBodyTemperature && !isRapidTest || isBodyTemperature && !isRapidTest) {
                    // Treats "0.0", "0", "--" and an empty field as no reading. It warns the user,
                    // resets the input to the 36.5 default and stops the submit without sending
                    // anything.
                    if (celsiusInput.getText().toString().equals("0.0")
                            || celsiusInput.getText().toString().equals("--")
                            || celsiusInput.getText().toString().equals("0")
                            || celsiusInput.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), R.string.apply_temperature_value_empty, Toast.LENGTH_SHORT).show();
                        temperatureValue = "36.5";
                        celsiusInput.setText(temperatureValue);
                        return;
                    }
                }
                // The rapid test checks run only when the rapid test module is on. First, a result
                // must have been chosen. Then a photo is required only when both school settings
                // are "1", the user is not waived and no attachment exists yet.
                if (isRapidTest != null) {
                    if (rapidStatusCode == 0 && isRapidTest) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(app.getString(R.string.apply_temperature_rapid_AlertText))
                                .setCancelable(false)
                                .setPositiveButton(R.string.confirm, new CancelClickListener(18));
                        builder.create().show();
                        return;
                    }
                    if (ratPhotoUpload != null && ratPhotoCompulsory != null && isRapidTest && ratPhotoUpload.equals("1") && ratPhotoCompulsory.equals("1") && !isRatWaiveUser && attachments.size() < 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(app.getString(R.string.apply_temperature_image_empty))
                                .setCancelable(false)
                                .setPositiveButton(R.string.confirm, new CancelClickListener(19));
                        builder.create().show();
                        return;
                    }
                }
                // Routing after validation: with temperature and health code, it sends at once;
                // with health code only, it needs a photo and then the dialog; with temperature
                // and rapid test, it hides the keyboard and sends; with rapid test only, it goes
                // through the dialog. When neither the health code nor the rapid test module is
                // on, the last branch formats the value and goes through the dialog.
                if (isBodyTemperature && isHealthCode) {
                    formatTemperatureInput();
                    submitRecord(false);
                } else if (!isBodyTemperature && isHealthCode) {
                    if (attachments.size() < 1) {
                        Toast.makeText(getActivity(), R.string.apply_temperature_image_empty, Toast.LENGTH_SHORT).show();
                    } else {
                        showImageUploadDialog();
                    }
                } else if (isBodyTemperature && isRapidTest) {
                    // Hides the soft keyboard from whatever view has focus, so it does not stay
                    // over the loading dialog.
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    formatTemperatureInput();
                    submitRecord(false);
                } else if (!isBodyTemperature && isRapidTest) {
                    showImageUploadDialog();
                } else {
                    formatTemperatureInput();
                    if (temperatureValue.isEmpty()) {
                        Toast.makeText(getActivity(), R.string.apply_temperature_value_empty, Toast.LENGTH_SHORT).show();
                    } else {
                        showImageUploadDialog();
                    }
                }
                break;
            }
            case R.id.time: {
                timePicker.setVibrate(true);
                timePicker.show(getActivity().getSupportFragmentManager(), "time_picker");
                break;
            }
        }
    }

    public final void submitRecord(boolean ignoreWarning) {
        // Builds a fresh record from the current field values rather than reusing
        // temperatureRecord. The server request therefore always reflects what is on screen.
        TemperatureRecord newRecord = new TemperatureRecord(studentId, rapidStatusCode, recordDate, recordTime, temperatureValue);
        JSONObject jSONObject = requestFactory.buildSubmitRequest(newRecord, student, account, attachments, sessionId);
        // The JSON is encrypted with the application's AES key before it is sent. The server
        // endpoint is the school's intranet URL with the API path appended.
        JSONObject body = jsonConverter.encryptRequest(jSONObject.toString());
        String url = ViewUtils.appendTwoStrings(new StringBuilder(), school.intranetUrl, "eclassappapi/index.php");
        // The response listener gets ignoreWarning and the record, and errors go to PhotoCallback.
        // Both receive this fragment.
        PayloadDispatcher submitRequest = new PayloadDispatcher(this, ignoreWarning, newRecord);
        PhotoCallback payloadError = new PhotoCallback(this);
        Request jsonObjectRequest = new JsonObjectRequest(url, body, submitRequest, payloadError);
        // 60-second timeout, no retries and a backoff multiplier of 1.0, so each submit is sent
        // exactly once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        app.appComponent.add(jsonObjectRequest);
        // Nothing in this method re-enables the button or dismisses loadingDialog. The listeners
        // that receive this fragment are the only place left for that.
        submitButton.setEnabled(false);
        loadingDialog = new LoadingDialogFragment();
        Bundle bundle = new Bundle();
        // Uses the health code message when either the health code or the rapid test module is on,
        // and the temperature message otherwise.
        if (isHealthCode || isRapidTest) {
            bundle.putString("LoadingMessage", app.getResources().getString(R.string.submitting_health_code));
        } else {
            bundle.putString("LoadingMessage", app.getResources().getString(R.string.submitting_temperature));
        }
        loadingDialog.setArguments(bundle);
        loadingDialog.show(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * Sends a request body that the caller has already built, with the same endpoint, encryption,
     * retry policy and loading dialog as submitRecord. Success goes to TaskHolder with code 26,
     * and errors go to ApplyDialogListener with code 0.
     */
    public final void sendRecordRequest(JSONObject jSONObject, Boolean ignoreWarning) {
        JSONObject body;
        Objects.toString(jSONObject);
        body = jsonConverter.encryptRequest(jSONObject.toString());
        String urlString = ViewUtils.appendTwoStrings(new StringBuilder(), school.intranetUrl, "eclassappapi/index.php");
        Request jsonObjectRequest = new JsonObjectRequest(urlString,
                body, new TaskHolder(26, this, ignoreWarning), new ApplyDialogListener(this, 0));
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        app.appComponent.add(jsonObjectRequest);
        submitButton.setEnabled(false);
        loadingDialog = new LoadingDialogFragment();
        Bundle bundle = new Bundle();
        // Uses the same rule as submitRecord, written the other way round: temperature text only
        // when neither the health code nor the rapid test module is on.
        if (!isHealthCode && !isRapidTest) {
            bundle.putString("LoadingMessage", app.getResources().getString(R.string.submitting_temperature));
        } else {
            bundle.putString("LoadingMessage", app.getResources().getString(R.string.submitting_health_code));
        }
        loadingDialog.setArguments(bundle);
        loadingDialog.show(getActivity().getSupportFragmentManager(), null);
    }

    public final void updateAttachmentButton() {
        addAttachmentButton.setEnabled(true);
        if (isRapidTest) {
            addAttachmentButton.setText(R.string.apply_temperature_rapid_documentText);
        } else {
            addAttachmentButton.setText(R.string.apply_temperature_documentText);
        }
    }

    /**
     * Handles only the camera (code 0) and the pre-Android-13 gallery (code 1). The saved locale
     * is applied again first. A cancelled camera leaves bitmap null, so no photo is added.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        if (requestCode == 0 || requestCode == 1) {
            AppUtils.applySavedLocale(app);
            Bitmap bitmap = null;
            if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
                String photoPath = app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("NewApplyTemperatureFragment_PhotoPath", "");
                // Decodes a downsampled bitmap from the saved path and then rotates it by its EXIF
                // orientation. If rotation fails, the unrotated bitmap is kept.
                bitmap = ImageHelper.decodeSampledBitmap(photoPath);
                try {
                    bitmap = ImageHelper.rotateBitmapByExif(photoPath, bitmap);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (requestCode == 1 && resultCode == Activity.RESULT_OK && resultIntent != null) {
                Uri imageUri = resultIntent.getData();
                // A gallery image is loaded asynchronously and handed to PhotoCallback, so it
                // never reaches the addPhotoView call below.
                TaskHelper.loadThumbnail(
                        getContext(),
                        imageUri,
                        imageHelper,
                        new PhotoCallback(this)
                );
            } else if (bitmap != null) {
                String photoString = ImageHelper.encodeBitmapBase64(bitmap);
                // The pre-decrement makes the first camera photo key -1. addPhotoView clears the
                // map, so only the latest photo remains.
                addPhotoView(bitmap, photoString, --attachmentCount);
            }
        }
    }

    /**
     * Must run before onCreateView, which reads the module flags, student and school that are set
     * here. Without arguments, accountId and studentId stay 0 and recordId stays -1.
     */
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            accountId = args.getInt("AppAccountID");
            studentId = args.getInt("AppStudentID");
            recordId = args.getInt("CURRENT_APPRECORDID", -1);
        }
        isNewRecord = recordId == -1;
        MyApplication application = (MyApplication) getActivity().getApplicationContext();
        app = application;
        jsonConverter = new AppDataHelper(application.getAesKey());
        dataAccess = new EClassDatabase(app);
        settingsStore = new SurveyDao(app, 1);
        temperatureDao = new GroupMessageDao(app, 0);
        requestFactory = new EClassRequestBuilder();
        imageHelper = new ImageHelper(10);
        // The account, student and school come from the local database, and the school is found by
        // the student's school code.
        account = dataAccess.getParentByAccount(accountId);
        student = dataAccess.getStudent(studentId);
        school = dataAccess.getSchoolByCode(student.schoolCode);
        sessionId = MyApplication.getSessionId(accountId, app);
        attachments = new HashMap<>();
        calendar = Calendar.getInstance();
        DisagreeListener gfr = new DisagreeListener(app);
        ArrayList<FormItem> studentForms = gfr.getAppsForStudent(studentId);
        isHealthCode = false;
        isBodyTemperature = false;
        isRapidTest = false;
        // Sections of the form follow the modules turned on for the student
        for (FormItem formItem : studentForms) {
            String formName = formItem.moduleName;
            if (formItem.recordStatus == 1) {
                if (formName.equals("MacauHealthCode")) {
                    isHealthCode = true;
                }
                if (formName.equals("bodyTemperature")) {
                    isBodyTemperature = true;
                }
                if (formName.equals("RapidAntigenTests")) {
                    isRapidTest = true;
                }
            }
        }
        // Both RAT photo settings are stored per school code and account id. Submit and
        // onCreateView compare them to "1" and "0", and null disables both checks.
        ratPhotoUpload = AppUtils.getStoredValue(MyApplication.instance, "isRATPhotoUpload", school.schoolCode, account.id);
        ratPhotoCompulsory = AppUtils.getStoredValue(MyApplication.instance, "isRATPhotoCompulsory", school.schoolCode, account.id);
        notApplicableSetting = settingsStore.getSchoolFlag(student.schoolCode, "StudentRAT_UseNotApplicableRecord");
        isRatWaiveUser = Boolean.FALSE;
        // The waiver is a single shared preference that defaults to false.
        if (app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getBoolean("isRATWaiveUser", false)) {
            isRatWaiveUser = Boolean.TRUE;
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Both pickers open at the moment calendar was captured, and setRecordTime also uses that
        // moment as the latest allowed time.
        datePicker = DatePickerDialog.newInstance(this, year, month, day);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // The time picker uses 24-hour mode. The same true value also switches on vibration.
        boolean use24HourMode = true;
        TimePickerDialog timePickerFragment = TimePickerDialog.newInstance(this, hour, minute, use24HourMode, use24HourMode);
        timePicker = timePickerFragment;
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        View rootView = inflater.inflate(R.layout.apply_temperature_form, null);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // The title is the temperature title only when neither the health code nor the rapid test
        // module is on.
        if (!isHealthCode && !isRapidTest) {
            toolbar.setTitle(R.string.etemperature);
        } else {
            toolbar.setTitle(R.string.etemperature_for_macau);
        }
        activity.setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = activity.getSupportActionBar();
        // Only existing records get the up arrow. onOptionsItemSelected navigates back only for
        // them, too.
        if (!isNewRecord) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ImageView userIcon = rootView.findViewById(R.id.iv_user_icon);
        TextView userName = rootView.findViewById(R.id.tv_user_name);
        TextView userClass = rootView.findViewById(R.id.tv_user_class);
        dateView = rootView.findViewById(R.id.date);
        timeView = rootView.findViewById(R.id.time);
        celsiusInput = rootView.findViewById(R.id.celsius);
        TextView celsiuUnit = rootView.findViewById(R.id.celsiu_unit);
        attachmentView = rootView.findViewById(R.id.apply_temperature_date_add_attachment_view);
        // Each section starts hidden and is shown only for its module. The attachment area is for
        // the health code and the rapid test, and the temperature row is for body temperature.
        attachmentView.setVisibility(View.GONE);
        if (isHealthCode || isRapidTest) {
            attachmentView.setVisibility(View.VISIBLE);
        }
        celsiusView = rootView.findViewById(R.id.apply_temperature_celsius_view);
        celsiusView.setVisibility(View.GONE);
        if (isBodyTemperature) {
            celsiusView.setVisibility(View.VISIBLE);
        }
        rapidStatusText = rootView.findViewById(R.id.rapid_status);
        rapidStatusView = rootView.findViewById(R.id.apply_temperature_rapid_status_view);
        rapidStatusView.setVisibility(View.GONE);
        addAttachmentButton = rootView.findViewById(R.id.btn_add_attachment);
        if (isRapidTest) {
            rapidStatusView.setVisibility(View.VISIBLE);
            addAttachmentButton.setText(app.getString(R.string.apply_temperature_rapid_documentText));
        } else {
            addAttachmentButton.setText(app.getString(R.string.apply_temperature_documentText));
        }
        attachmentSeparator = rootView.findViewById(R.id.apply_temperature_attachment_container_layout_separator);
        attachmentContainer = rootView.findViewById(R.id.apply_temperature_attachment_container_layout);
        LinearLayout actionLayout = rootView.findViewById(R.id.apply_temperature_action_view);
        cancelButton = rootView.findViewById(R.id.cancel);
        submitButton = rootView.findViewById(R.id.submit);
        dateView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        addAttachmentButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // The photo picker used on Android 13 and later is built here, with PhotoCallback
        // receiving the chosen images.
        photoPicker = new TaskHelper(this, new PhotoCallback(this));
        photoPicker.initialize();
        // DecimalInputFilter applies while typing. Records not dated today have it removed further
        // down.
        celsiusInput.setFilters(new InputFilter[]{new DecimalInputFilter()});
        celsiusInput.setOnEditorActionListener(new EditorActionListener(this, 0));
        userName.setText(student.getLocalizedTitle());
        userClass.setText(student.getLocalizedName());
        String userIconUrl = school.intranetUrl + student.detailEn;
        if (!userIconUrl.isEmpty()) {
            MyApplication application = (MyApplication) getActivity().getApplicationContext();
            Glide.with(application).load(userIconUrl).placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(userIcon);
        }
        // New record: the date is fixed to today, while the time and temperature are editable. The
        // temperature defaults to 36.5 and the rapid test status starts unchosen (0), unless the
        // user is waived, in which case it is preset to 3 and shown as not applicable.
        if (isNewRecord) {
            dateView.setEnabled(false);
            timeView.setEnabled(true);
            celsiusInput.setEnabled(true);
            recordDate = AppUtils.formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dateView.setText(formatDateDisplay(recordDate));
            recordTime = AppUtils.formatTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            timeView.setText(toDisplayTime(recordTime));
            temperatureValue = "36.5";
            celsiusInput.setText(temperatureValue);
            rapidStatusCode = 0;
            rapidStatusView.setOnClickListener(this);
            if (isRatWaiveUser) {
                rapidStatusCode = 3;
                ToolbarHelper.setTextFromResource(app, R.string.apply_temperature_rapid_not_applicable, rapidStatusText);
                rapidStatusText.setTextColor(getResources().getColor(R.color.eTemperature_not_applicable_text));
            }
        } else {
            // Load the stored record from the local database
            GroupMessageDao dao = temperatureDao;
            int recordStudentId = studentId;
            int currentRecordId = recordId;
            String daoName = dao.aesKey;
            // Opens the shared database through TaskHolder, and it must be closed again through
            // TaskHolder once the cursor is done.
            dao.database = TaskHolder.getInstance().openDatabase();
            // The query selects the record by both the record id and the student id.
            String query = ToolbarHelper.concatIds(currentRecordId, "SELECT * FROM temperature_record WHERE RecordID = ", recordStudentId, " AND AppStudentID = ");
            Cursor cursor = dao.database.rawQuery(query, null);
            TemperatureRecord record = null;
            if (cursor.moveToFirst()) {
                int appTemperatureRecordId = cursor.getInt(cursor.getColumnIndex("AppTemperatureRecordID"));
                int healthCodeRecordId = cursor.getInt(cursor.getColumnIndex("HealthCodeRecordID"));
                String date = ToolbarHelper.getStringColumn(cursor, "Date");
                String time = ToolbarHelper.getStringColumn(cursor, "Time");
                String value = ToolbarHelper.getStringColumn(cursor, "TemperatureValue");
                int canEdit = 0;
                int healthCodeCanEdit = 0;
                int rapidStatus = 0;
                // These columns are read in order inside the try. If one fails, the ones not yet
                // read stay 0, and rapidStatus is forced to 0.
                try {
                    canEdit = cursor.getInt(cursor.getColumnIndex("CanEdit"));
                    healthCodeCanEdit = cursor.getInt(cursor.getColumnIndex("HealthCodeCanEdit"));
                    rapidStatus = cursor.getInt(cursor.getColumnIndex("RapidStatus"));
                } catch (Exception e) {
                    e.printStackTrace();
                    rapidStatus = 0;
                }
                record = new TemperatureRecord(appTemperatureRecordId, recordStudentId, currentRecordId, date, time, value, canEdit, healthCodeRecordId, healthCodeCanEdit, rapidStatus);
            }
            cursor.close();
            TaskHolder.getInstance().closeDatabase();
            // The code below dereferences the record, so it expects the query to have found a row.
            temperatureRecord = record;
            recordDate = temperatureRecord.date;
            recordTime = temperatureRecord.time;
            temperatureValue = temperatureRecord.temperatureValue;
            rapidStatusCode = temperatureRecord.rapidStatus;
            String todayDate = AppUtils.formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // An empty filter array removes the decimal filter, so records from other days accept
            // any text.
            if (!todayDate.equals(recordDate)) {
                celsiusInput.setFilters(new InputFilter[0]);
            }
            dateView.setEnabled(false);
            // Without the health code module and with temperature on, editing follows canEdit.
            // Otherwise the form stays editable while either edit flag is non-zero.
            if (!isHealthCode && isBodyTemperature) {
                if (temperatureRecord.canEdit == 0) {
                    submitButton.setEnabled(false);
                    actionLayout.setVisibility(View.GONE);
                } else {
                    submitButton.setEnabled(true);
                    actionLayout.setVisibility(View.VISIBLE);
                }
            } else if (temperatureRecord.canEdit == 0 && temperatureRecord.healthCodeCanEdit == 0) {
                submitButton.setEnabled(false);
                actionLayout.setVisibility(View.GONE);
            } else {
                submitButton.setEnabled(true);
                actionLayout.setVisibility(View.VISIBLE);
            }
            // Both branches of this block set submitButton and actionLayout again, so the result
            // of the block above is replaced by the one here.
            if (!isRapidTest && isBodyTemperature) {
                if (temperatureRecord.canEdit == 0) {
                    submitButton.setEnabled(false);
                    actionLayout.setVisibility(View.GONE);
                } else {
                    submitButton.setEnabled(true);
                    actionLayout.setVisibility(View.VISIBLE);
                }
            } else {
                rapidStatusText.setTextColor(Color.BLACK);
                // Status 2 shows negative in its colour, 1 shows positive in red, and any other
                // value shows not applicable.
                int statusCode = rapidStatusCode;
                if (statusCode == 2) {
                    TextView rapidTextView = rapidStatusText;
                    ToolbarHelper.setTextFromResource(app, R.string.apply_temperature_rapid_negativeText, rapidTextView);
                    rapidStatusText.setTextColor(getResources().getColor(R.color.eTemperature_negative_text));
                } else if (statusCode == 1) {
                    TextView rapidTextView = rapidStatusText;
                    ToolbarHelper.setTextFromResource(app, R.string.apply_temperature_rapid_positiveText, rapidTextView);
                    rapidStatusText.setTextColor(Color.RED);
                } else {
                    rapidStatusText.setTextColor(getResources().getColor(R.color.eTemperature_not_applicable_text));
                    ToolbarHelper.setTextFromResource(app, R.string.apply_temperature_rapid_not_applicable, rapidStatusText);
                }
                if (temperatureRecord.canEdit == 0 && temperatureRecord.healthCodeCanEdit == 0) {
                    submitButton.setEnabled(false);
                    actionLayout.setVisibility(View.GONE);
                } else {
                    submitButton.setEnabled(true);
                    actionLayout.setVisibility(View.VISIBLE);
                }
            }
            // With the health code or rapid test module on and no temperature module, the status
            // row follows healthCodeCanEdit. Otherwise it follows canEdit. In both cases the row
            // is clickable only when the flag is exactly 1.
            if ((isHealthCode || isRapidTest) && !isBodyTemperature) {
                if (temperatureRecord.healthCodeCanEdit == 1) {
                    rapidStatusView.setOnClickListener(this);
                }
            } else if (temperatureRecord.canEdit == 1) {
                rapidStatusView.setOnClickListener(this);
            }
            if (isHealthCode || isRapidTest) {
                if (temperatureRecord.healthCodeCanEdit == 1) {
                    attachmentView.setVisibility(View.VISIBLE);
                } else {
                    attachmentView.setVisibility(View.GONE);
                }
            }
            // Java precedence reads this as (no health code and no rapid test) or temperature. In
            // either case the temperature and time follow canEdit, and otherwise the time follows
            // healthCodeCanEdit.
            if (!isHealthCode && !isRapidTest || isBodyTemperature) {
                if (temperatureRecord.canEdit == 1) {
                    celsiusInput.setEnabled(true);
                    timeView.setEnabled(true);
                } else {
                    celsiusInput.setEnabled(false);
                    timeView.setEnabled(false);
                }
            } else if (temperatureRecord.healthCodeCanEdit == 1) {
                timeView.setEnabled(true);
            } else {
                timeView.setEnabled(false);
            }
            dateView.setText(formatDateDisplay(recordDate));
            timeView.setText(toDisplayTime(recordTime));
            celsiusInput.setText(temperatureValue);
            // A stored reading of empty, "0" or "0.0" is shown as "--". Submit treats that text as
            // no reading.
            if (temperatureValue.equals("") || temperatureValue.equals("0") || temperatureValue.equals("0.0")) {
                celsiusInput.setText("--");
            }
            // Fetches the stored images for the record's health code id. The request is tagged, so
            // onPause can cancel it. Results go to ImageSourceListener and errors to
            // ApplyDialogListener with code 1.
            if (isHealthCode || isRapidTest) {
                String sessionId = MyApplication.getSessionId(accountId, app);
                EClassRequestBuilder builder = requestFactory;
                TemperatureRecord temperature = temperatureRecord;
                JSONObject request = ToolbarHelper.createBaseRequest(builder);
                JSONObject eClassRequest = new JSONObject();
                JSONObject requestData = new JSONObject();
                try {
                    requestData.put("RecordID", temperature.healthCodeRecordId);
                    eClassRequest.put("SessionID", sessionId);
                    eClassRequest.put("RequestMethod", "GetHealthCodeRecordImages");
                    eClassRequest.put("Request", requestData);
                    request.put("eClassRequest", eClassRequest);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                request.toString();
                JSONObject body = jsonConverter.encryptRequest(request.toString());
                String url = ViewUtils.appendTwoStrings(new StringBuilder(), school.intranetUrl, "eclassappapi/index.php");
                ImageSourceListener imageListener = new ImageSourceListener(this);
                ApplyDialogListener errorListener = new ApplyDialogListener(this, 1);
                Request jsonRequest = new JsonObjectRequest(url, body, imageListener, errorListener);
                jsonRequest.setTag("image request");
                app.appComponent.add(jsonRequest);
            }
        }
        // When the school turns off RAT photo upload ("0"), this hides the whole attachment area
        // for rapid test forms. It comes after every other visibility rule, so it overrides them.
        if (isRapidTest && ratPhotoUpload != null && ratPhotoUpload.equals("0")) {
            attachmentView.setVisibility(View.GONE);
            attachmentContainer.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Handles one menu id and passes all others to the default handler. For that id the event is
     * consumed, but it navigates back only for existing records.
     */
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != 16908332) {
            return super.onOptionsItemSelected(item);
        }
        if (!isNewRecord) {
            ((MainActivity) getActivity()).onBackPressed();
        }
        return true;
    }

    public final void onPause() {
        super.onPause();
        // Cancels only the image request tagged in onCreateView, so a submit request that is in
        // flight is not cancelled.
        app.appComponent.cancelAll("image request");
    }

    /**
     * Codes 1 and 2 lead to the gallery and code 4 to the camera, and only the first grant result
     * is checked. A denial or an empty result array does nothing.
     */
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImageFromGallery();
                }
                break;
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    capturePhoto();
                }
                break;
        }
    }

    public final void onResume() {
        super.onResume();
        byte navIndex;
        MainActivity main;

        // Highlights one navigation item by priority: health code first, then rapid test, then
        // temperature. A form with both health code and rapid test therefore highlights the health
        // code item.
        if (isHealthCode) {
            main = (MainActivity) getActivity();
            navIndex = 8;
            main.setCheckedNavItem(navIndex, 0);
        } else if (isRapidTest) {
            main = (MainActivity) getActivity();
            navIndex = 9;
            main.setCheckedNavItem(navIndex, 0);
        } else {
            main = (MainActivity) getActivity();
            navIndex = 7;
            main.setCheckedNavItem(navIndex, 0);
        }
    }

    /**
     * Shows a non-cancelable explanation before asking again. Codes 1 and 2 explain storage, code
     * 4 explains the camera, and any other code leaves the message empty. The
     * PermissionRequestListener behind the single button carries the same code.
     */
    public static void showPermissionRationale(ApplyTemperatureFragment parent, int rc) {
        parent.getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(parent.getContext());
        DialogInterface.OnClickListener positiveClickListener = new PermissionRequestListener(rc, 16, parent);
        builder.setPositiveButton(R.string.understand, positiveClickListener);
        String alertMessage = "";
        switch (rc) {
            case 1:
                alertMessage = parent.getString(R.string.permission_storage_explantion);
                break;
            case 2:
                alertMessage = parent.getString(R.string.permission_storage_explantion);
                break;
            case 4:
                alertMessage = parent.getString(R.string.permission_camera_explantion);
                break;
        }
        builder.setMessage(alertMessage);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Parses and re-formats an HH:mm string so it is always two-digit, for example "9:05" becomes
     * "09:05". Because SimpleDateFormat is lenient by default, "25:00" rolls over to "01:00". Text
     * that cannot be parsed returns an empty string.
     */
    public static String toDisplayTime(String time) {
        DateFormat defaultFormat = new SimpleDateFormat("HH:mm");
        String str = "";
        try {
            Date timeDate = defaultFormat.parse(time);
            str = defaultFormat.format(timeDate);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return str;
    }
}
