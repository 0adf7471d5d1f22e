/*
 * Lets a user apply for a reprinted student card or, when opened in update mode, change only the
 * delivery details of an existing reprint record. onCreate reads the fragment arguments and loads
 * the account, school, parent and student from the local database to build a ReprintCardLoader
 * whose listener is this fragment, and onCreateView binds the form and pre-fills the delivery
 * fields. Selection dialogs pass taps to ReprintOptionListener, which writes shippingMethod,
 * shippingDistrict or imageData back into the public fields here and refreshes the matching views.
 * Camera and album results become a Base64 photo in imageData. Submit validates the form, queues
 * an encrypted JSON request built from the loader's session, and the listener callbacks
 * onRequestSuccess and onRequestFailure close the loading dialog and report the outcome.
 */
package reprint.card;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import app.background.ViewUtils;

import app.model.LocalizedOption;
import app.model.SchoolInfo;
import app.model.BilingualItem;
import app.model.AccountInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.view.FadeInNetworkImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.model2.AppUtils;
import app.media.TaskHelper;
import app.callback.ImageSelectCallback;
import app.dialog.CancelClickListener;
import app.callback.ApplyRequest;
import app.audio.AudioPlayer;
import app.dispatch4.ImageHelper;
import app.data.AppDataHelper;
import app.request.EClassRequestBuilder;
import app.net.ToolbarHelper;
import app.core.EClassDatabase;

public class ReprintCardApplicationFragment extends Fragment implements View.OnClickListener, ReprintHistoryListener {

    /**
     * Supplies the session, session ID, API client, account and context that onClick reads when it
     * assembles a request; its listener is set to this fragment in onCreate.
     */
    public ReprintCardLoader reprintCardLoader;

    public MyApplication application;

    public ImageHelper imageHelper;

    public SchoolInfo school;

    /**
     * Loaded by appStudentId; its name fields fill the header in onCreateView, and its detailEn is
     * appended to the school's intranet URL to load the current card photo.
     */
    public BilingualItem student;
    /**
     * Loaded by appAccountId and handed to the loader; in apply mode the loader's LocalizedOption
     * supplies the ApplicantUserID.
     */
    public LocalizedOption parent;
    /**
     * Shown after a request is queued in onClick and dismissed by whichever of the two request
     * callbacks runs.
     */
    public ProgressDialogFragment loadingDialog;

    // Base64 of the newly chosen card photo, empty to keep the original one
    public String imageData = "";

    public Button cancelButton;

    public Button submitButton;

    /**
     * Holds a newly chosen photo; after a new photo arrives it is visible and defaultImageView is
     * hidden, and choosing the original photo in ReprintOptionListener swaps them back.
     */
    public ImageView uploadImageView;

    /**
     * Shows the photo fetched from the school intranet, which is what is kept when imageData stays
     * empty.
     */
    public FadeInNetworkImageView defaultImageView;

    /**
     * Read from the arguments and used as the database key for the account and parent; it stays 0
     * when no arguments were given.
     */
    public int appAccountId;

    public int appStudentId;

    /**
     * Created in onCreateView; on Android 13 (TIRAMISU) and later pickFromAlbum launches it
     * instead of sending ACTION_PICK, and its callback loads the chosen image.
     */
    public TaskHelper taskHelper;

    public TextView shippingMethodText;

    public TextView shippingDistrictText;

    public RelativeLayout shippingAddressLayout;

    public RelativeLayout shippingDistrictLayout;

    public RelativeLayout recipientNameLayout;

    public RelativeLayout recipientPhoneLayout;

    public EditText reprintReasonInput;

    public EditText shippingAddressInput;

    public EditText recipientNameInput;

    public EditText recipientPhoneInput;

    public EClassDatabase database;

    /**
     * True puts the form in update mode: the image, student info and reason sections are hidden,
     * the title changes, the reason is not required and submit sends
     * UpdateReprintCardRecordDelivery instead of AddReprintCardRecord.
     */
    public Boolean isUpdate;

    /**
     * The record being changed; sent as RecordID only in update mode.
     */
    public int recordId;

    /**
     * Initial delivery values from the arguments, copied into the inputs in onCreateView; submit
     * reads the inputs, not these fields.
     */
    public String deliveryAddress;

    public String recipientName;

    public String recipientPhone;

    // 1: pick up, 2: delivery
    public int shippingMethod;

    /**
     * One of the codes HONGKONG, KOWLOON, NEWTERRITORIES or OUTLYINGISLANDS, or empty when none is
     * chosen; choosing pick up resets it to empty, and it is sent unchanged as DeliveryDistrict.
     */
    public String shippingDistrict;

    /**
     * Localized labels built in onCreate; a tapped dialog position is turned back into a value by
     * indexOf on the same resource strings, so the labels in each list must differ from one
     * another.
     */
    public List shippingMethods;

    public List shippingDistricts;

    public List imageSources;

    /**
     * The name is JPEG_ plus a yyyyMMdd_HHmmss timestamp and an underscore, with createTempFile
     * adding a unique part, placed in the app's external files directory. The path goes into
     * shared preferences because the camera only writes to the file, and onActivityResult reads
     * the path back from there rather than from a field.
     */
    public final File createImageFile() throws IOException {
        File createTempFile = File.createTempFile(ViewUtils.concatThree("JPEG_", new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()), "_"), ".jpg", getActivity().getExternalFilesDir(null));
        String absolutePath = createTempFile.getAbsolutePath();
        this.application.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString("ReprintCardApplicationFragment_PhotoPath", absolutePath).apply();
        return createTempFile;
    }

    /**
     * Both branches use request code 1: the ACTION_PICK result reaches onActivityResult, while the
     * TaskHelper result reaches the callback set up in onCreateView.
     */
    public final void pickFromAlbum() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.taskHelper.launch(1);
        } else {
            startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
        }
    }

    /**
     * Does nothing when no activity can take the capture intent or the file cannot be created. The
     * file is exposed through a FileProvider whose authority is the package name plus
     * ".fileprovider", and "output" is MediaStore.EXTRA_OUTPUT, so the camera writes the full
     * image into that file; the result comes back with request code 0.
     */
    public final void openCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            File file = null;
            try {
                file = createImageFile();
            } catch (IOException unused) {
            }
            if (file != null) {
                intent.putExtra("output", FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file));
                startActivityForResult(intent, 0);
            }
        }
    }

    /**
     * An empty or unknown code leaves the text unchanged, so a form with no district chosen keeps
     * the layout's own text.
     */
    public final void updateDistrictText() {
        if (this.shippingDistrict.equals("HONGKONG")) {
            this.shippingDistrictText.setText(R.string.hong_kong);
        } else if (this.shippingDistrict.equals("KOWLOON")) {
            this.shippingDistrictText.setText(R.string.kowloon);
        } else if (this.shippingDistrict.equals("NEWTERRITORIES")) {
            this.shippingDistrictText.setText(R.string.new_territories);
        } else if (this.shippingDistrict.equals("OUTLYINGISLANDS")) {
            this.shippingDistrictText.setText(R.string.outlying_island);
        }
    }

    /**
     * Any value other than 1 counts as delivery and shows the four delivery rows.
     */
    public final void updateShippingViews() {
        if (this.shippingMethod == 1) {
            this.shippingMethodText.setText(getResources().getString(R.string.pick_up));
            this.shippingAddressLayout.setVisibility(View.GONE);
            this.shippingDistrictLayout.setVisibility(View.GONE);
            this.recipientNameLayout.setVisibility(View.GONE);
            this.recipientPhoneLayout.setVisibility(View.GONE);
            return;
        }
        this.shippingMethodText.setText(getResources().getString(R.string.delivery));
        this.shippingAddressLayout.setVisibility(View.VISIBLE);
        this.shippingDistrictLayout.setVisibility(View.VISIBLE);
        this.recipientNameLayout.setVisibility(View.VISIBLE);
        this.recipientPhoneLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog is not cancelable, so its only button, a ReprintOptionListener of type 1, is the
     * way out and it requests the permission for requestCode. Codes 1 and 2 both show the storage
     * text and 4 the camera text; any other code leaves the message empty.
     */
    public final void showPermissionRationale(int requestCode) {
        getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton(R.string.understand, new ReprintOptionListener(this, requestCode, 1));
        String str = "";
        if (requestCode != 1) {
            if (requestCode == 2) {
                str = getString(R.string.permission_storage_explantion);
            } else if (requestCode == 4) {
                str = getString(R.string.permission_camera_explantion);
            }
        } else {
            str = getString(R.string.permission_storage_explantion);
        }
        builder.setMessage(str);
        builder.setCancelable(false);
        builder.create().show();
    }

    // 0: shipping method, 1: shipping district, 2: card image source
    public final void showSelectionDialog(int dialogType) {
        // Hides the soft keyboard first so it does not cover the dialog; "input_method" is
        // Context.INPUT_METHOD_SERVICE.
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getActivity().getSystemService("input_method")).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        // -1 means nothing is pre-selected; it stays -1 for the image source dialog and when the
        // stored value has no label, for example an empty district.
        int checkedItem = -1;
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.select_dialog_singlechoice);
        if (dialogType != 0) {
            if (dialogType != 1) {
                if (dialogType == 2) {
                    alertDialogBuilder.setTitle(getResources().getString(R.string.change_smart_card_iamge));
                    arrayAdapter.addAll(this.imageSources);
                }
            } else {
                alertDialogBuilder.setTitle(getResources().getString(R.string.shipping_area));
                arrayAdapter.addAll(this.shippingDistricts);
                if (this.shippingDistrict.equals("HONGKONG")) {
                    checkedItem = this.shippingDistricts.indexOf(getResources().getString(R.string.hong_kong));
                } else if (this.shippingDistrict.equals("KOWLOON")) {
                    checkedItem = this.shippingDistricts.indexOf(getResources().getString(R.string.kowloon));
                } else if (this.shippingDistrict.equals("NEWTERRITORIES")) {
                    checkedItem = this.shippingDistricts.indexOf(getResources().getString(R.string.new_territories));
                } else if (this.shippingDistrict.equals("OUTLYINGISLANDS")) {
                    checkedItem = this.shippingDistricts.indexOf(getResources().getString(R.string.outlying_island));
                }
            }
        } else {
            alertDialogBuilder.setTitle(getResources().getString(R.string.shipping_method));
            arrayAdapter.addAll(this.shippingMethods);
            int method = this.shippingMethod;
            if (method == 1) {
                checkedItem = this.shippingMethods.indexOf(getResources().getString(R.string.pick_up));
            } else if (method == 2) {
                checkedItem = this.shippingMethods.indexOf(getResources().getString(R.string.delivery));
            }
        }
        CharSequence cancelText = getResources().getText(R.string.cancel);
        CancelClickListener cancelClickListener = new CancelClickListener(5);
        alertDialogBuilder.setNegativeButton(cancelText, cancelClickListener);
        // The listener gets dialogType as its choice and the tapped position as which, applies it
        // to this fragment and dismisses the dialog itself.
        ReprintOptionListener optionListener = new ReprintOptionListener(this, dialogType, 0);
        alertDialogBuilder.setSingleChoiceItems(arrayAdapter, checkedItem, optionListener);
        alertDialogBuilder.create().show();
    }

    @Override
    public final void onRequestSuccess(JSONObject jSONObject) {
        // The result dialog is flagged as a success and shown on the activity's fragment manager,
        // then onBackPressed leaves this form.
        this.loadingDialog.dismiss();
        ApplyResultDialogFragment applyResultDialogFragment = new ApplyResultDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IsReprintCardApplicationSuccess", true);
        applyResultDialogFragment.setArguments(bundle);
        applyResultDialogFragment.request = new ApplyRequest(14);
        applyResultDialogFragment.show(getActivity().getSupportFragmentManager(), null);
        getActivity().onBackPressed();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 0 || requestCode == 1) {
            // Both camera and album results first reapply the saved app locale before any view is
            // updated.
            AppUtils.applySavedLocale(this.application);
            Bitmap bitmap = null;
            // Camera path: reads the path saved by createImageFile, decodes a downsampled bitmap
            // and rotates it by its EXIF orientation; if rotation throws, the unrotated bitmap is
            // used.
            if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
                SharedPreferences sharedPreferences = this.application.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                String string = sharedPreferences.getString("ReprintCardApplicationFragment_PhotoPath", "");
                Bitmap decodeSampledBitmap = ImageHelper.decodeSampledBitmap(string);
                try {
                    bitmap = ImageHelper.rotateBitmapByExif(string, decodeSampledBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    bitmap = decodeSampledBitmap;
                }
            }
            // Album path: the image loads asynchronously through ImageSelectCallback, so this
            // method returns without touching the views, and a null intent is ignored. A cancelled
            // camera leaves bitmap null and nothing changes.
            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    TaskHelper.loadThumbnail(getContext(), intent.getData(), this.imageHelper, new ImageSelectCallback(this, 17));
                    return;
                }
                return;
            } else if (bitmap != null) {
                // Storing the Base64 makes submit send the new photo as ImageData; the visibility
                // swap shows it in place of the intranet photo.
                this.imageData = ImageHelper.encodeBitmapBase64(bitmap);
                this.uploadImageView.setImageBitmap(bitmap);
                this.uploadImageView.setVisibility(View.VISIBLE);
                this.defaultImageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final void onClick(View view) {
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getActivity().getSystemService("input_method")).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        switch (view.getId()) {
            case R.id.bt_change_reprint_image:
                showSelectionDialog(2);
                return;
            case R.id.cancel:
                getActivity().onBackPressed();
                return;
            case R.id.submit: {
                // Only the first missing field is reported. In apply mode an empty reason is
                // checked first; for delivery the order is address, district, name, phone.
                // Example: delivery with an address but no district chosen shows the shipping area
                // label followed by the empty-field text, and nothing is sent.
                boolean reasonEmpty = this.reprintReasonInput.getText().toString().isEmpty();
                String errorMessage = "";
                String address;
                String name;
                String phone;
                if (reasonEmpty && !this.isUpdate) {
                    errorMessage = this.application.getString(R.string.reprint_reason) + this.application.getString(R.string.text_field_empty);
                    name = "";
                    phone = "";
                    address = "";
                } else if (this.shippingMethod == 2) {
                    address = this.shippingAddressInput.getText().toString();
                    name = this.recipientNameInput.getText().toString();
                    phone = this.recipientPhoneInput.getText().toString();
                    if (address.isEmpty()) {
                        errorMessage = this.application.getString(R.string.shipping_address) + this.application.getString(R.string.text_field_empty);
                    } else if (this.shippingDistrict.isEmpty()) {
                        errorMessage = this.application.getString(R.string.shipping_area) + this.application.getString(R.string.text_field_empty);
                    } else if (name.isEmpty()) {
                        errorMessage = this.application.getString(R.string.recipient_name) + this.application.getString(R.string.text_field_empty);
                    } else if (phone.isEmpty()) {
                        errorMessage = this.application.getString(R.string.recipient_phone) + this.application.getString(R.string.text_field_empty);
                    }
                } else {
                    // For pick up the address, name and phone are sent as empty strings.
                    address = "";
                    name = "";
                    phone = "";
                }
                if (!errorMessage.isEmpty()) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Update mode sends only RecordID and the delivery fields; the reason and photo
                // are not part of this request.
                if (this.isUpdate) {
                    ReprintCardLoader loader = this.reprintCardLoader;
                    int currentRecordId = this.recordId;
                    int method = this.shippingMethod;
                    String district = this.shippingDistrict;
                    // Both modes wrap the payload in an envelope with RequestMethod, RequestID and
                    // SessionID inside the JSON from createRequestJson, encrypt the whole string
                    // through the loader's API client and post it to the school's intranet URL
                    // plus "eclassappapi/index.php".
                    String sessionId = (String) loader.sessionId;
                    JSONObject request = ToolbarHelper.createRequestJson(loader.session);
                    JSONObject eClassRequest = new JSONObject();
                    JSONObject requestBody = new JSONObject();
                    try {
                        eClassRequest.put("RequestMethod", "UpdateReprintCardRecordDelivery");
                        eClassRequest.put("RequestID", "RequestID");
                        eClassRequest.put("SessionID", sessionId);
                        requestBody.put("RecordID", currentRecordId);
                        requestBody.put("DeliveryMethod", method);
                        requestBody.put("DeliveryAddress", address);
                        requestBody.put("DeliveryDistrict", district);
                        requestBody.put("DeliveryName", name);
                        requestBody.put("DeliveryTelNum", phone);
                        eClassRequest.put("Request", requestBody);
                        request.put("eClassRequest", eClassRequest);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    request.toString();
                    JSONObject encryptedRequest = ((AppDataHelper) loader.apiClient).encryptRequest(request.toString());
                    JsonObjectRequest jsonRequest = new JsonObjectRequest(ViewUtils.join(new StringBuilder(), ((SchoolInfo) loader.account).intranetUrl, "eclassappapi/index.php"),
                            encryptedRequest, new RecordResponseHandler(loader, 1), new RecordResponseHandler(loader, 1));
                    // 20 second timeout, one retry, and a backoff multiplier of 1.0, so the retry
                    // also waits 20 seconds.
                    jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
                    // Goes on the shared request queue reached through the loader's context; the
                    // same handler object type is given as both the success and the error
                    // listener.
                    AudioPlayer.getInstance((MyApplication) loader.context).addToRequestQueue(jsonRequest);
                } else {
                    ReprintCardLoader loader = this.reprintCardLoader;
                    String reason = this.reprintReasonInput.getText().toString();
                    String image = this.imageData;
                    int method = this.shippingMethod;
                    String district = this.shippingDistrict;
                    // The applicant ID comes from the loader's LocalizedOption and the student ID
                    // from its BilingualItem, the types of the parent and student passed to it in
                    // onCreate.
                    int applicantUserId = ((LocalizedOption) loader.student).id;
                    int studentUserId = ((BilingualItem) loader.user).id;
                    String sessionId = (String) loader.sessionId;
                    JSONObject request = ToolbarHelper.createRequestJson(loader.session);
                    JSONObject eClassRequest = new JSONObject();
                    JSONObject requestBody = new JSONObject();
                    try {
                        eClassRequest.put("RequestMethod", "AddReprintCardRecord");
                        eClassRequest.put("RequestID", "RequestID");
                        eClassRequest.put("SessionID", sessionId);
                        requestBody.put("ApplicantUserID", applicantUserId);
                        requestBody.put("StudentUserID", studentUserId);
                        requestBody.put("Reason", reason);
                        requestBody.put("ImageData", image);
                        requestBody.put("DeliveryMethod", method);
                        requestBody.put("DeliveryAddress", address);
                        requestBody.put("DeliveryDistrict", district);
                        requestBody.put("DeliveryName", name);
                        requestBody.put("DeliveryTelNum", phone);
                        eClassRequest.put("Request", requestBody);
                        request.put("eClassRequest", eClassRequest);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    request.toString();
                    JSONObject encryptedRequest = ((AppDataHelper) loader.apiClient).encryptRequest(request.toString());
                    JsonObjectRequest jsonRequest = new JsonObjectRequest(ViewUtils.join(new StringBuilder(), ((SchoolInfo) loader.account).intranetUrl, "eclassappapi/index.php"),
                            encryptedRequest, new SubmitResponseHandler(loader), new SubmitResponseHandler(loader));
                    jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
                    AudioPlayer.getInstance((MyApplication) loader.context).addToRequestQueue(jsonRequest);
                }
                // Shown only after a request was queued, since failed validation returns earlier.
                this.loadingDialog.show(getActivity().getSupportFragmentManager(), null);
                return;
            }
            case R.id.tv_shipping_district_selection:
                showSelectionDialog(1);
                return;
            case R.id.tv_shipping_method_selection:
                showSelectionDialog(0);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Missing keys default to pick up (1), no update mode and empty strings; without any
        // arguments the IDs stay 0.
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            this.appAccountId = arguments.getInt("AppAccountID");
            this.appStudentId = arguments.getInt("AppStudentID");
            this.isUpdate = Boolean.valueOf(arguments.getBoolean("IsReprintCardUpdate", false));
            this.recordId = arguments.getInt("RecordID");
            this.shippingMethod = arguments.getInt("ShippingMethod", 1);
            this.deliveryAddress = arguments.getString("DeliveryAddress", "");
            this.shippingDistrict = arguments.getString("ShippingDistrict", "");
            this.recipientName = arguments.getString("RecipientName", "");
            this.recipientPhone = arguments.getString("RecipientPhone", "");
        }
        this.application = (MyApplication) getActivity().getApplicationContext();
        this.database = new EClassDatabase(getActivity());
        // The account's school code selects the SchoolInfo whose intranetUrl is used for the
        // default photo and, through the loader, for requests.
        AccountInfo account = this.database.getAccount(this.appAccountId);
        this.school = this.database.getSchoolByCode(account.schoolCode);
        this.parent = this.database.getParentByAccount(this.appAccountId);
        this.student = this.database.getStudent(this.appStudentId);
        getActivity().getSupportFragmentManager();
        this.reprintCardLoader = new ReprintCardLoader(this.application, account, this.school, this.parent, this.student);
        this.reprintCardLoader.listener = this;
        this.imageHelper = new ImageHelper(10);
        // The label lists are built here from resources so the dialogs and ReprintOptionListener
        // look up the same strings.
        this.shippingMethods = Arrays.asList(new String[]{getResources().getString(R.string.pick_up), getResources().getString(R.string.delivery)});
        this.shippingDistricts = Arrays.asList(new String[]{getResources().getString(R.string.hong_kong), getResources().getString(R.string.kowloon), getResources().getString(R.string.new_territories), getResources().getString(R.string.outlying_island)});
        this.imageSources = Arrays.asList(new String[]{getResources().getString(R.string.camera), getResources().getString(R.string.album), getResources().getString(R.string.original_photo)});
        this.loadingDialog = new ProgressDialogFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Update mode hides the image, student info and reason sections further down, but they are
        // still bound here.
        View inflate = layoutInflater.inflate(R.layout.fragment_reprint_card_application, viewGroup, false);
        RelativeLayout relativeLayout = (RelativeLayout) inflate.findViewById(R.id.rl_image_field);
        RelativeLayout relativeLayout2 = (RelativeLayout) inflate.findViewById(R.id.rl_student_info);
        RelativeLayout relativeLayout3 = (RelativeLayout) inflate.findViewById(R.id.rl_reprint_reason);
        ((Button) inflate.findViewById(R.id.bt_change_reprint_image)).setOnClickListener(this);
        this.defaultImageView = (FadeInNetworkImageView) inflate.findViewById(R.id.iv_default_image_view);
        this.defaultImageView.setImageUrl(this.school.intranetUrl + this.student.detailEn, AudioPlayer.getInstance(getActivity()).imageLoader);
        this.uploadImageView = (ImageView) inflate.findViewById(R.id.iv_upload_image_view);
        TextView textView = (TextView) inflate.findViewById(R.id.tv_eng_name);
        TextView textView2 = (TextView) inflate.findViewById(R.id.tv_chi_name);
        TextView textView3 = (TextView) inflate.findViewById(R.id.tv_class_no);
        textView2.setText(this.student.nameZh);
        textView.setText(this.student.nameEn);
        // The class line joins nameEn2 and sortOrder2 with " - ".
        textView3.setText(this.student.nameEn2 + " - " + this.student.sortOrder2);
        Toolbar toolbar = (Toolbar) inflate.findViewById(R.id.toolbar);
        toolbar.setTitle(this.isUpdate.booleanValue() ? R.string.change_shipping_method : R.string.apply_reprint_card);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        this.cancelButton = (Button) inflate.findViewById(R.id.cancel);
        this.submitButton = (Button) inflate.findViewById(R.id.submit);
        this.cancelButton.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
        // The launcher is created and initialized while the view is built, before pickFromAlbum
        // can use it.
        this.taskHelper = new TaskHelper(this, (app.model.UriCallback) uri -> {
            // A picked photo is loaded like an album result in onActivityResult.
            if (uri != null) {
                TaskHelper.loadThumbnail(getContext(), uri, this.imageHelper, new ImageSelectCallback(this, 17));
            }
        });
        this.taskHelper.initialize();
        this.reprintReasonInput = (EditText) inflate.findViewById(R.id.et_reprint_reason);
        this.shippingAddressInput = (EditText) inflate.findViewById(R.id.et_shipping_address_content);
        this.shippingAddressInput.setText(this.deliveryAddress);
        this.recipientNameInput = (EditText) inflate.findViewById(R.id.et_recipient_name_content);
        this.recipientNameInput.setText(this.recipientName);
        this.recipientPhoneInput = (EditText) inflate.findViewById(R.id.et_recipient_phone_content);
        this.recipientPhoneInput.setText(this.recipientPhone);
        this.shippingMethodText = (TextView) inflate.findViewById(R.id.tv_shipping_method_selection);
        this.shippingMethodText.setOnClickListener(this);
        this.shippingDistrictText = (TextView) inflate.findViewById(R.id.tv_shipping_district_selection);
        this.shippingDistrictText.setOnClickListener(this);
        // Needs only shippingDistrictText, which is already bound; updateShippingViews is called
        // later because it needs the four layouts found below.
        updateDistrictText();
        this.shippingAddressLayout = (RelativeLayout) inflate.findViewById(R.id.rl_shipping_address);
        this.shippingDistrictLayout = (RelativeLayout) inflate.findViewById(R.id.rl_shipping_district);
        this.recipientNameLayout = (RelativeLayout) inflate.findViewById(R.id.rl_recipient_name);
        this.recipientPhoneLayout = (RelativeLayout) inflate.findViewById(R.id.rl_recipient_phone);
        if (this.isUpdate.booleanValue()) {
            relativeLayout.setVisibility(View.GONE);
            relativeLayout2.setVisibility(View.GONE);
            relativeLayout3.setVisibility(View.GONE);
        }
        updateShippingViews();
        return inflate;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 || requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickFromAlbum();
            }
        } else if (requestCode == 4 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    public final void onRequestFailure() {
        this.loadingDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.send_fail);
        builder.setPositiveButton(R.string.confirm, new CancelClickListener(6));
        builder.setCancelable(true);
        builder.create().show();
    }
}
