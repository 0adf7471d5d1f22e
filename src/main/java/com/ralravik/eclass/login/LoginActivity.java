/*
 * Drives the login screen. In onCreate it stores any text, image or document shared into the app
 * in ResettableState. In onPostCreate it binds the views, sizes the splash art for the screen and,
 * on first run, explains and asks for storage permission; setupLoginFlow starts once no permission
 * answer is pending. setupLoginFlow chooses launch mode (loginMode 1, handed to BackgroundTask) or
 * user mode (loginMode 0, adding or editing an account), requests the school list and starts the
 * splash animations, while a login tap or loadAccounts checks the local school and account tables
 * and passes each account to LoginResultHandler for syncing. fetchSchoolInfo and updateSchoolData
 * refresh the school_info table and the stored SCHOOLVERSION, then continue with startAnimations
 * or loadAccounts; many views and both databases are static fields so the static helpers here can
 * reach them without an instance.
 */
package com.ralravik.eclass.login;

import app.media.TextBuilder;

import app.background.BackgroundTask;
import app.background.ClickHandler;
import app.background.DialogClickListener;
import app.background.PermissionRequestListener;
import app.background.ViewUtils;

import app.tls.RequestQueueFactory;

import app.util.ActionReceiver;

import app.holder.DoubleTapHandler;
import app.holder.FadeAnimationListener;
import app.holder.FocusHighlightListener;
import app.holder.GestureTouchListener;
import app.holder.LoginFieldWatcher;
import app.holder.LoginResponseCallback;
import app.holder.LoginResultHandler;
import app.holder.LongClickHandler;
import app.holder.NotificationHelper;
import app.holder.StudentSyncBase;
import app.holder.TermsLinkSpan;
import app.holder.TypedHolder;

import com.android.volley.RequestQueue;

import app.callback.ApplyRequest;

import app.model.AccountInfo;
import app.model.BilingualEntry;
import app.model.ResettableState;
import app.model.SchoolInfo;

import app.compat.PlatformCallbacks;

import com.android.volley.toolbox.JsonObjectRequest;

import com.android.volley.Request;
import com.android.volley.DefaultRetryPolicy;

import app.groupmessage.DialogController;

import app.dispatch4.ImageHelper;
import app.dispatch4.JsonModelParser;

import app.store.CompositeHandler;

import app.core.EClassDatabase;
import app.core.SurveyDao;

import app.request.EClassRequestBuilder;

import app.measurement.MeasurementTask;

import app.drm.dummy.ErrorResponseHandler;

import app.callback.ImageSelectCallback;

import androidx.core.content.ContextCompat;

import app.ui.ActivityHelper;

import app.text.StringHelper;

import app.model2.AppUtils;

import app.audio.AudioPlayer;

import app.common.CommonUtils;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralravik.eclass.R;
import com.ralravik.eclass.account.AccountActivity;
import com.ralravik.eclass.includes.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the login button, logo, forgot-password link and the three
 * clear buttons; onClick dispatches on the view id, and ids without a case fall to the empty
 * default.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /////////////////////////////////////////////////////
    //                                                 //
    //               SECTION: Variables                //
    //                                                 //
    /////////////////////////////////////////////////////

    public ImageView logoImage;
    /**
     * Static so restoreInputFocus, showLoginBox and updateSchoolData can reach these views without
     * an instance; they are assigned in onPostCreate and stay null until then.
     */
    public static ImageButton loginButton;
    public static EditText usernameField;
    public static EditText passwordField;
    public static TextView schoolText;

    public Button schoolClearButton;
    public Button usernameClearButton;
    public Button passwordClearButton;

    public static ImageView splashBackground;
    public static TextView loginTitle;
    public static TextView forgotPasswordText;
    public static ImageView schoolIcon,usernameIcon,passwordIcon;
    public static RelativeLayout loginBox;
    public static TextView remarksText;
    public static TextView lastUpdateText;
    public static ImageView bottomView;

    public TranslateAnimation backgroundSlide;
    public TranslateAnimation backgroundJitter;
    public AnimationSet logoJitterSet;
    public TranslateAnimation logoJitter;
    public TranslateAnimation logoSlide;
    public AnimationSet logoSlideSet;
    public AnimationSet backgroundSlideSet;

    public CompositeHandler apiClient;
    /**
     * Built in onPostCreate and used by updateSchoolData to turn the NewSchoolData array into
     * SchoolInfo objects.
     */
    public JsonModelParser schoolListParser;
    public EClassRequestBuilder requestBuilder;			// Build requests for the JSON API
    /**
     * Created in onPostCreate; being static lets updateSchoolData write school_info directly.
     */
    public static EClassDatabase accountDatabase;		// Local databases in the internal storage
    public static SurveyDao schoolSettings;			// Local databases in the internal storage
    public RequestQueue requestQueue;
    public JSONObject requestParams;		// Paremeters for HTTP requests

    /**
     * 1 when the screen opens at launch, 0 when it is opened with an addAccount or editAccount
     * request; set in setupLoginFlow and read by onBackPressed and startAnimations.
     */
    public static int loginMode;
    /**
     * Set by loadAccounts to the number of accounts it sends for syncing.
     */
    public static int accountCount = 0;
    public static SharedPreferences appPreferences;	// Retrieve configuration for whole application
    public static int retryCount = 0;
    public static int syncCount = 0;
    public static int errorCount = 0;

    /**
     * Set in onCreate to the newest instance and handed to each LoginResultHandler, so a later
     * LoginActivity replaces the reference.
     */
    public static LoginActivity currentActivity;

    /**
     * Set from the IsFromGCM and AppAccountID extras in setupLoginFlow; isFromGcm is reset to 0 at
     * the start of each run of it.
     */
    public static int isFromGcm = 0;
    public static int gcmAppAccountId = 0;

    /**
     * Both come from the intent extras in setupLoginFlow; editAccountId is only read when
     * accountAction is editAccount.
     */
    public int editAccountId;
    public String accountAction;
    /**
     * Last school API address built by onClick or loadAccounts: the school's intranetUrl followed
     * by eclassappapi/index.php.
     */
    public String apiUrl = null;

    public ActionReceiver closeAppReceiver;	// To enable the self-defined intent filter within the whole program and accept corresponding broadcast.

    public MyApplication app;
    /**
     * Filled with every stored school row, not account rows, when setupLoginFlow runs in user
     * mode.
     */
    public ArrayList accountList = new ArrayList();

    public Dialog progressDialog;

    public boolean animationsEnabled = true; // Flag to enable/disable animations
    public boolean animationsStarted = false; // Flag to check if animations have started

    /**
     * pendingPermissionCount counts permissions still missing, pendingPermissionRequests counts
     * permission answers still awaited; setupLoginFlow starts only when both are 0.
     */
    public int pendingPermissionCount = 0;
    public int pendingPermissionRequests = 0;

    /**
     * Which kind of ACTION_SEND payload onCreate found; the MIME checks are an if/else chain, so
     * at most one of the three is set.
     */
    public boolean isSharedText = false ;
    public boolean isSharedImage = false ;
    public boolean isSharedFile = false;

    /////////////////////////////////////////////////////
    //                                                 //
    //              SECTION: Lifecycle methods         //
    //                                                 //
    /////////////////////////////////////////////////////

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.setUp(this);

        setContentView(R.layout.activity_login);

        // Each new LoginActivity overwrites this static reference, so it always points at the most
        // recently created screen.
        currentActivity = this;

        app = (MyApplication) getApplicationContext();

        // Apply saved language preference and set task description
        int buildVersion = Build.VERSION.SDK_INT;
        // The saved locale is applied to both the activity and the application context so strings
        // loaded through either use the same language.
        AppUtils.applySavedLocale(this);
        AppUtils.applySavedLocale(app);
        this.setTaskDescription(AppUtils.buildTaskDescription());

        // Listens for the app-wide CloseApplication action; the same receiver object is
        // unregistered in onDestroy.
        closeAppReceiver = new ActionReceiver(this , 1);
        IntentFilter closeAppFilter = new IntentFilter("com.ralravik.eclass.CloseApplication");

        // From Android 14 a receiver registered at runtime for a non-system action must declare
        // whether it is exported, so that API level takes the NotificationHelper path instead of
        // the plain registerReceiver call.
        if (buildVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            NotificationHelper.registerLoginReceiver(this, closeAppReceiver, closeAppFilter);
        } else {
            this.registerReceiver(closeAppReceiver, closeAppFilter);
        }

        // Handle content shared into the app
        Intent shareIntent = getIntent();
        String action = shareIntent.getAction();
        String type = shareIntent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                isSharedText = true;
            } else if (type.startsWith("image/")) {
                isSharedImage = true;
            } else if (type.startsWith("application/")) {
                isSharedFile = true;
            }

            Intent intent = getIntent();
            if (isSharedText) {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText != null) {
                    // Shared text goes into sessionId with locked true; a SEND without EXTRA_TEXT
                    // clears both the flag and locked instead.
                    ResettableState.instance.sessionId = sharedText;
                    ResettableState.instance.locked = isSharedText;
                } else {
                    isSharedText = false;
                    ResettableState.instance.locked = false;
                }
            } else if (isSharedImage) {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    // If the stream cannot be opened or decoded, bitmap stays null, so an empty
                    // string and orientation 0 are stored while rememberMe is still set true.
                    String base64String = "";
                    Bitmap bitmap = null;
                    int orientation = 0;

                    try {
                        InputStream inputStream = getContentResolver().openInputStream(imageUri);
                        try {
                            bitmap = BitmapFactory.decodeStream(inputStream);
                            // BitmapFactory does not apply EXIF rotation, so the orientation value
                            // from ImageHelper is kept next to the pixels in userType.
                            orientation = ImageHelper.getImageOrientation(this, imageUri);
                        } finally {
                            // Closed in finally so the stream is released even when decoding
                            // throws.
                            inputStream.close();
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // JPEG quality 50 out of 100 keeps the Base64 text shorter; Base64.DEFAULT
                        // also inserts a line break every 76 characters.
                        int imageSize = 50;
                        bitmap.compress(Bitmap.CompressFormat.JPEG, imageSize, byteArrayOutputStream);
                        base64String = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                    }

                    ResettableState.instance.userName = base64String;
                    ResettableState.instance.userType = orientation;
                    ResettableState.instance.rememberMe = isSharedImage;
                } else {
                    isSharedImage = false;
                    ResettableState.instance.rememberMe = false;
                }
            } else if (isSharedFile) {
                Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (fileUri != null) {

                    // readSharedFile returns two entries, content and display name, for a readable
                    // file and a single error entry for one over 10 MB, so this size check keeps
                    // oversize files out.
                    if (readSharedFile(fileUri).size() > 1) {
                        String base64String = (String) readSharedFile(fileUri).get(0) ;

                        Uri base64FileUri = null;
                        // Only a two-element result reaches here, so the one-element oversize
                        // result is not written into a temp file.
                        if (base64String != null && !base64String.isEmpty()) {
                            // Only the URI of a temp file in the cache directory is stored, not
                            // the Base64 text itself.
                            try {
                                File tempFile = File.createTempFile("tempData", ".txt", getCacheDir());
                                try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                                    fos.write(base64String.getBytes(StandardCharsets.UTF_8));
                                }
                                base64FileUri = Uri.fromFile(tempFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(this, "Error creating file from data string", Toast.LENGTH_SHORT).show();
                            }
                        }

                        // If writing the temp file failed, base64FileUri is still null and
                        // String.valueOf turns it into the text null.
                        String base64StringUri = String.valueOf(base64FileUri);
                        String fileName = null;

                        if (readSharedFile(fileUri).size() != 1) {
                            fileName = (String) readSharedFile(fileUri).get(1);
                        }

                        // userRole gets the temp file URI as text, loggedIn the shared-file flag
                        // and userCode the display name, which may be null.
                        ResettableState.instance.userRole = base64StringUri;
                        ResettableState.instance.loggedIn = isSharedFile;
                        ResettableState.instance.userCode = fileName;
                    } else {
                        // An oversize file and a missing EXTRA_STREAM both end with loggedIn
                        // false.
                        ResettableState.instance.loggedIn = false;
                    }

                } else {
                    ResettableState.instance.loggedIn = false;
                }
            }
        }
    }
    
    
    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate has set the layout, so every findViewById below can resolve against
        // activity_login.
        super.onPostCreate(savedInstanceState);

        // This queue serves fetchSchoolInfo; the other requests in this class go through
        // AudioPlayer or CommonUtils instead.
        requestQueue = RequestQueueFactory.create(this);

        // MyPrefsFile holds SCHOOLVERSION, firstCheckPermission and the per-school flags read by
        // updateForgotPasswordVisibility.
        appPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

        accountDatabase = new EClassDatabase(LoginActivity.this);
        schoolSettings = new SurveyDao(LoginActivity.this, 1);

        schoolListParser = new JsonModelParser(12);
        requestBuilder = new EClassRequestBuilder();

        loginBox = (RelativeLayout) findViewById(R.id.rl_login_box);
        logoImage = (ImageView) findViewById(R.id.iv_eClassLogo);
        schoolText = (TextView) findViewById(R.id.tv_school);
        usernameField = (EditText) findViewById(R.id.et_userName);
        passwordField = (EditText) findViewById(R.id.et_password);
        loginButton = (ImageButton) findViewById(R.id.ib_login);
        splashBackground = (ImageView) findViewById(R.id.iv_splash_background);
        loginTitle = (TextView) findViewById(R.id.tv_login);
        forgotPasswordText = (TextView) findViewById(R.id.tv_forgot_password);
        remarksText = (TextView) findViewById(R.id.tv_remarks);
        lastUpdateText = findViewById(R.id.tv_lastUpdate);
        schoolIcon = findViewById(R.id.iv_school);
        usernameIcon = findViewById(R.id.iv_username);
        passwordIcon = findViewById(R.id.iv_password);
        bottomView = findViewById(R.id.iv_bottom_view);
        schoolClearButton = findViewById(R.id.btn_school_clear);
        usernameClearButton = findViewById(R.id.btn_username_clear);
        passwordClearButton = findViewById(R.id.btn_password_clear);

        TextView appVerText = findViewById(R.id.tv_app_version);
        appVerText.setText("v1.99.1.a.hw.26.08.10");

        // Match the school text size to the username field
        float x = usernameField.getTextSize();
        // getTextSize returns pixels but setTextSize takes sp, so the value is divided by
        // scaledDensity: 42 px at scaledDensity 3 gives 14 sp.
        float realSize = x / getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
        schoolText.setTextSize(realSize);

        // Add onlick listener to the registered button
        loginButton.setOnClickListener(this);
        logoImage.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);

        schoolClearButton.setOnClickListener(this);
        usernameClearButton.setOnClickListener(this);
        passwordClearButton.setOnClickListener(this);

        // One detector serves all three inputs; every listener type below uses the same index per
        // field: 0 username, 1 password, 2 school.
        final GestureDetector gestureDetector = new GestureDetector(new DoubleTapHandler());

        usernameField.setOnTouchListener(new GestureTouchListener(gestureDetector, 0));
        passwordField.setOnTouchListener(new GestureTouchListener(gestureDetector, 1));
        schoolText.setOnTouchListener(new GestureTouchListener(gestureDetector, 2));

        usernameField.setOnLongClickListener(new LongClickHandler(0));
        passwordField.setOnLongClickListener(new LongClickHandler(1));
        schoolText.setOnLongClickListener(new LongClickHandler(2));

        usernameField.setOnFocusChangeListener(new FocusHighlightListener(0, this));
        passwordField.setOnFocusChangeListener(new FocusHighlightListener(1, this));
        // The school field gets a click handler in place of the focus listener and text watcher
        // the other two fields have.
        schoolText.setOnClickListener(new ClickHandler(this, 2));

        usernameField.addTextChangedListener(new LoginFieldWatcher(0, this));
        passwordField.addTextChangedListener(new LoginFieldWatcher(1, this));

        TextView tv = (TextView) findViewById(R.id.tv_app_version);

        // Android 12 and up only; post queues the task on the main thread so it runs after the
        // view has been attached and laid out.
        if (tv != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Post the TextView into the main thread queue
            tv.post(new MeasurementTask(4, this, tv));
        }

        // Set padding for different density and size of devices

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Branches are tried in order and the first match wins: 1600x2560 at density 2.0 takes the
        // first (scale 1.2, top padding 2560*0.1+200 = 456 px), while 720x1280 at density 2.0
        // fails the first two tests and takes the third (scale 1.3, padding 128 px).
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        float density= getResources().getDisplayMetrics().density;

        float scaleSize = (float)1.0;
        if (displayMetrics.heightPixels > 2000 && displayMetrics.widthPixels > 1500 && density <= 3)
        {
            scaleSize = (float)1.2;
            splashBackground.setPadding(0,(int)((float)displayMetrics.heightPixels*0.1f + 200.0f),0,0);
            logoImage.setPadding(0, (int)((float)displayMetrics.heightPixels*0.1f + 200.0f), 0, 0);
        }
        else if (density <= 1.5)
        {
            scaleSize = (float)1.6;
            splashBackground.setPadding(0,(int)((float)displayMetrics.heightPixels*0.05f),0,0);
            logoImage.setPadding(0, (int)((float)displayMetrics.heightPixels*0.05f), 0, 0);
        }
        else if (density <= 2 && displayMetrics.heightPixels <= 1280)
        {
            scaleSize = (float)1.3;

            Resources res = getResources();
            // Only this band swaps in the bg_p3 and bg_p4 drawables; every other band keeps the
            // images from the layout.
            Drawable drawable = res.getDrawable(R.drawable.bg_p3);
            Drawable drawable2 = res.getDrawable(R.drawable.bg_p4);
            splashBackground.setImageDrawable(drawable);
            logoImage.setImageDrawable(drawable2);

            splashBackground.setPadding(0,(int)((float)displayMetrics.heightPixels*0.1f),0,0);
            logoImage.setPadding(0, (int)((float)displayMetrics.heightPixels*0.1f), 0, 0);
        }
        else if (density <= 2 && displayMetrics.heightPixels <= 1440)
        {
            scaleSize = (float)1.55;
            splashBackground.setPadding(0,(int)((float)displayMetrics.heightPixels*0.05f),0,0);
            logoImage.setPadding(0, (int)((float)displayMetrics.heightPixels*0.05f), 0, 0);
        }
        else if (density <= 3)
        {
            scaleSize = (float)1.6;
            splashBackground.setPadding(0,(int)((float)displayMetrics.heightPixels*0.1f),0,0);
            logoImage.setPadding(0, (int)((float)displayMetrics.heightPixels*0.1f), 0, 0);

        }
        else
        {
            scaleSize = (float)1.8;
            splashBackground.setPadding(0,(int)((float)displayMetrics.heightPixels*0.1f),0,0);
            logoImage.setPadding(0, (int)((float)displayMetrics.heightPixels*0.1f), 0, 0);
        }
        logoImage.setScaleX(scaleSize);
        logoImage.setScaleY(scaleSize);
        splashBackground.setScaleX(scaleSize);
        splashBackground.setScaleY(scaleSize);

        ///////////////////////////////////////////////////////////////////////////
        // Clickable Privacy Policy and Terms of Use links
        ///////////////////////////////////////////////////////////////////////////
        String terms = getString(R.string.terms_of_use);
        String privacy = getString(R.string.privacy_policy);
        // The remark string must contain both link texts, because indexOf returns -1 for a missing
        // one and setSpan rejects a negative start; only the first occurrence of each text becomes
        // a link.
        String remarks = String.format(getString(R.string.terms_of_use_and_privacy_policy_remarks), terms, privacy);

        SpannableString spannableString = new SpannableString(remarks);

        TermsLinkSpan clickableSpanTerms = new TermsLinkSpan(0, this);
        spannableString.setSpan(clickableSpanTerms, remarks.indexOf(terms),
        remarks.indexOf(terms) + terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TermsLinkSpan clickableSpanPrivacy = new TermsLinkSpan(1, this);
        spannableString.setSpan(clickableSpanPrivacy, remarks.indexOf(privacy),
        remarks.indexOf(privacy) + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod routes taps on the text to its clickable spans; without it the spans
        // are drawn but never receive clicks.
        remarksText.setMovementMethod(LinkMovementMethod.getInstance());

        remarksText.setText(spannableString, TextView.BufferType.SPANNABLE);
        remarksText.setLinkTextColor(Color.BLACK);
        // A transparent highlight removes the coloured box Android draws behind a pressed link.
        remarksText.setHighlightColor(Color.TRANSPARENT);
        lastUpdateText.setLinkTextColor(Color.WHITE);
        lastUpdateText.setHighlightColor(Color.TRANSPARENT);
        ///////////////////////////////////////////////////////////////////////////

        if (appPreferences.getString("firstCheckPermission", null) == null) {

            // The prompt appears only while firstCheckPermission is unset, which
            // onRequestPermissionsResult stores for codes 5, 1 and 2. Every API band tests
            // READ_EXTERNAL_STORAGE but shows a different explanation: type 5 from API 33, 1 from
            // 26 to 32, 2 below 26.
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                // Permission is not granted
                pendingPermissionCount++;
                pendingPermissionRequests++;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // API 33

                    showPermissionDialog(5);

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // API 26

                    showPermissionDialog(1);

                } else {

                    showPermissionDialog(2);

                }
            }
        }

        // With nothing pending the flow starts at once; otherwise it waits for
        // onRequestPermissionsResult to bring both counters back to 0.
        if (pendingPermissionCount == 0) {
            setupLoginFlow();
        }
    }

    /**
     * Codes 5, 1 and 2 mark the first check done and clear one pending permission whatever the
     * user chose; only code 3 depends on the grant, and a denial there leaves
     * pendingPermissionCount above 0.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {

        switch (requestCode) {

            case 5: {

                SharedPreferences.Editor editor = appPreferences.edit();
                editor.putString("firstCheckPermission", "no" );
                // commit writes synchronously, so the flag is on disk before setupLoginFlow may
                // run below.
                editor.commit();

                pendingPermissionCount--;
                pendingPermissionRequests--;

                break;

            }

            case 1: {

                SharedPreferences.Editor editor = appPreferences.edit();
                editor.putString("firstCheckPermission", "no" );
                editor.commit();

                pendingPermissionCount--;
                pendingPermissionRequests--;

                break;
            }
            case 2: {

                SharedPreferences.Editor editor = appPreferences.edit();
                editor.putString("firstCheckPermission", "no" );
                editor.commit();

                pendingPermissionCount--;
                pendingPermissionRequests--;

                break;
            }
            case 3: {
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    pendingPermissionCount--;
                }
                pendingPermissionRequests--;
                break;
            }

            default: {}
        }

        // Acts only once every awaited answer is in. For example, count 1 and requests 1 followed
        // by a code 3 denial gives count 1 and requests 0, so the non-cancelable notice appears
        // and its confirm button goes to DialogClickListener type 3.
        if (pendingPermissionRequests == 0) {

            if (pendingPermissionCount == 0) {
                setupLoginFlow();
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(R.string.confirm, new DialogClickListener(this, 3));
                builder.setMessage(getString(R.string.no_permission_close_app));
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    /////////////////////////////////////////////////////////////////////
    //                                                                 //
    //        SECTION: Methods for reading file from Storage Access    //
    //            Framework Document Provider                          //
    //                                                                 //
    /////////////////////////////////////////////////////////////////////

    public final ArrayList readSharedFile(Uri fileUri) {

        // Starts as error so both the oversize branch and an IOException hand that marker back.
        String base64String = "error";

        String fileExtension = null;
        String originalName = null;
        long fileSize = 0;
        // 10 * 1024 * 1024 = 10485760 bytes.
        int maxFileSize = 10 * 1024 * 1024;

        ContentResolver contentResolver = getContentResolver();

        try {

            // GET EXTENSION, OG NAME, SIZE
            Cursor returnCursor = contentResolver.query(fileUri, new String[]{
                    OpenableColumns.DISPLAY_NAME,
                    OpenableColumns.SIZE
            }, null, null, null);

            // If the provider returns no cursor or no row, the name stays null and the size 0, so
            // the file is read whatever its real size.
            if (returnCursor != null && returnCursor.moveToFirst()) {
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                originalName = returnCursor.getString(nameIndex);

                int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                fileSize = returnCursor.getLong(sizeIndex);

                // The extension keeps its dot: report.pdf gives .pdf, and a name without a dot
                // leaves it null.
                int extensionIndex = originalName.lastIndexOf(".");
                if (extensionIndex >= 0) {
                    fileExtension = originalName.substring(extensionIndex);
                }
            }
            if (returnCursor != null) {
                returnCursor.close();
            }

            // The oversize result holds only the error marker, which callers tell apart from a
            // normal result by its size of 1.
            if (fileSize > maxFileSize) {
                ArrayList<String> errorReturn = new ArrayList<>();
                errorReturn.add(base64String);

                return errorReturn;

            } else {

                // READ FILE CONTENTS IN BYTE FORMAT
                InputStream inputStream = contentResolver.openInputStream(fileUri);
                // openInputStream can return null; the content slot then becomes null while the
                // name is still returned.
                if (inputStream != null) {

                    try {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // Copies in 1 KB chunks until read returns -1, then encodes the whole
                        // array at once, so memory holds both the raw bytes and the Base64 text,
                        // which is about 4/3 as long.
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            byteArrayOutputStream.write(buffer, 0, bytesRead);
                        }
                        base64String = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                    } finally {
                        inputStream.close();
                    }
                } else {
                    base64String = null;
                }
            }
        }
        catch (IOException e) {
            // Even on IOException the list below has two entries: the error marker and whatever
            // name was read before the failure.
            e.printStackTrace();
            Toast.makeText(this, "Error handling file", Toast.LENGTH_SHORT).show();
        }

        // Normal result: index 0 the Base64 content or null, index 1 the display name or null.
        ArrayList<String> returnList = new ArrayList<>();
        returnList.add(base64String);
        returnList.add(originalName);

        return returnList;
    }

    /////////////////////////////////////////////////////
    //                                                 //
    //           SECTION: Initialization               //
    //                                                 //
    /////////////////////////////////////////////////////

    public final void setupLoginFlow() {
        // Launch mode is the default; only an Account_handle_info extra of addAccount or
        // editAccount switches to user mode 0, and any other value keeps 1.
        loginMode = 1;
        isFromGcm = 0;

        if (getIntent().getExtras() != null) {

            if (getIntent().getExtras().get("Account_handle_info") != null) {

                accountAction = getIntent().getExtras().getString("Account_handle_info");
                if (accountAction.equals("addAccount")) {

                    loginMode = 0;
                    loginTitle.setText(R.string.add_account);

                } else if (accountAction.equals("editAccount")) {

                    loginMode = 0;
                    loginTitle.setText(R.string.login);
                    editAccountId = getIntent().getExtras().getInt("appAccountID");

                }
            }

            // The -1 default means a missing IsFromGCM extra never matches; only the value 1 sets
            // isFromGcm and gcmAppAccountId.
            if (getIntent().getExtras().getInt("IsFromGCM", -1) == 1) {

                isFromGcm = getIntent().getExtras().getInt("IsFromGCM");
                gcmAppAccountId = getIntent().getExtras().getInt("AppAccountID");
                int appStudentId = getIntent().getExtras().getInt("AppStudentID");
                int appGroupId = getIntent().getExtras().getInt("TargetMessageGroupID", 0);
            }
        }

        // fromY and toY are both -0.075, so this repeating 100 ms animation holds the view 7.5% of
        // the parent height above its place, the same spot where backgroundSlide ends.
        backgroundJitter = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -0.075f,
                Animation.RELATIVE_TO_PARENT, -0.075f);
        backgroundJitter.setDuration(100);
        backgroundJitter.setRepeatCount(Animation.INFINITE);

        // Moves the view from 0 to -0.075 of the parent height over 1500 ms; FadeAnimationListener
        // type 0 receives its start and end events.
        backgroundSlide = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -0.075f);
        backgroundSlide.setDuration(1500);

        backgroundSlide.setAnimationListener(new FadeAnimationListener(0, this));

        logoJitter = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -0.075f,
                Animation.RELATIVE_TO_PARENT, -0.075f);
        logoJitter.setDuration(100);
        logoJitter.setRepeatCount(Animation.INFINITE);

        logoJitterSet = new AnimationSet(false);
        logoJitterSet.addAnimation(logoJitter);

        // Same 1500 ms slide for the logo, reported to FadeAnimationListener type 1.
        logoSlide = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -0.075f);
        logoSlide.setDuration(1500);

        logoSlide.setAnimationListener(new FadeAnimationListener(1, this));

        backgroundSlideSet = new AnimationSet(false);
        backgroundSlideSet.addAnimation(backgroundSlide);

        // Only launch mode gets the slide; user mode runs logoJitterSet instead, so this set stays
        // empty there.
        logoSlideSet = new AnimationSet(false);

        if (loginMode == 1) {
            logoSlideSet.addAnimation(logoSlide);
        }

        // A local builder and params are used here, separate from the requestBuilder and
        // requestParams fields.
        EClassRequestBuilder requestBuilder = new EClassRequestBuilder();

        // The stored school list version goes into the request; it is 0 before any list has been
        // saved.
        int currentVersionId = getSharedPreferences("MyPrefsFile", MODE_PRIVATE)
        .getInt("SCHOOLVERSION", 0);

        JSONObject requestParams = null;

        // If building the body throws, requestParams stays null and the request below is still
        // sent.
        try {

            requestParams = requestBuilder.buildSchoolListRequest(currentVersionId);

        } catch (JSONException e) {

            e.printStackTrace();

        }

        // Volley's JsonObjectRequest without an explicit method sends a GET when the body is null
        // and a POST otherwise; the response goes to ApplyRequest type 4, errors to
        // PlatformCallbacks type 4.
        JsonObjectRequest request = new JsonObjectRequest("https://apps.api-host.example/webserviceapi/", requestParams, new ApplyRequest(4), new PlatformCallbacks(4));

        // Volley retry policy: 20000 ms initial timeout, one retry, and backoff multiplier 1.0, so
        // the retry also waits 20000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, (float)1.0));

        // This request goes through the AudioPlayer singleton's queue, not the requestQueue field.
        AudioPlayer.getInstance(getApplicationContext()).addToRequestQueue(request);

        // Launch mode hands off to BackgroundTask type 1; user mode shows the login form at once.
        if (loginMode == 1) {
            BackgroundTask loadAppTask = new BackgroundTask(this, 1);
            loadAppTask.execute();
        } else {

            // Show the login box
            showLoginBox();

            // Clearing first stops any running animation before the holding jitter animations
            // start, so both views rest at the -7.5% offset.
            logoImage.clearAnimation();
            splashBackground.clearAnimation();
            logoImage.startAnimation(logoJitterSet);
            splashBackground.startAnimation(backgroundJitter);

            accountList = accountDatabase.getAllSchools();

            startAnimations(); // Start animations

            // Display information if users want to edit the current accounts
            if (accountAction.equals("editAccount")) {

                // Edit mode fills in the stored school's English name and the login, then makes
                // both non-focusable so only the password can change; the account and its school
                // must both exist locally.
                AccountInfo oldAccount = accountDatabase.getAccount(editAccountId);
                String schoolCode = oldAccount.schoolCode;
                SchoolInfo temp = accountDatabase.getSchoolByCode(schoolCode);
                String oldSchool = temp.englishName;
                String oldUsername = oldAccount.userLogin;

                schoolText.setText(oldSchool);
                usernameField.setText(oldUsername);

                // Disable school dropdown list and disable username inputfield
                schoolText.setFocusable(false);
                usernameField.setFocusable(false);

                updateForgotPasswordVisibility(oldSchool);
            }
        }
    }

    // Make the login inputs focusable again
    public static void restoreInputFocus() {
        // Re-enables the inputs that onClick makes non-focusable while a login request runs;
        // setFocusableInTouchMode(true) also makes a view focusable. The static views must already
        // be assigned by onPostCreate.
        loginButton.setFocusable(true);
        schoolText.setFocusableInTouchMode(true);
        usernameField.setFocusableInTouchMode(true);
        passwordField.setFocusableInTouchMode(true);
    }

    /**
     * Reveals the form and fades the box, remarks and bottom view to full opacity over 200 ms;
     * background alpha 242 of 255 leaves the box about 95% opaque.
     */
    public static void showLoginBox() {

        loginBox.setVisibility(View.VISIBLE);
        loginBox.getBackground().setAlpha(242);
        loginBox.animate().alpha(1.0f).setDuration(200);

        schoolText.setVisibility(View.VISIBLE);
        usernameField.setVisibility(View.VISIBLE);
        passwordField.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.VISIBLE);
        loginTitle.setVisibility(View.VISIBLE);
        remarksText.setVisibility(View.VISIBLE);
        lastUpdateText.setVisibility(View.VISIBLE);
        remarksText.animate().alpha(1.0f).setDuration(200);

        schoolIcon.setVisibility(View.VISIBLE);
        usernameIcon.setVisibility(View.VISIBLE);
        passwordIcon.setVisibility(View.VISIBLE);
        forgotPasswordText.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
        bottomView.animate().alpha(1.0f).setDuration(200);
    }

    ///////////////////////////////////////////////////////////////////
    //                                                               //
    //             SECTION: Methods to process UI events             //
    //                                                               //
    ///////////////////////////////////////////////////////////////////

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only resultCode 1 is handled, for any request code; data must then carry school_name.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 1) {

            String schoolName = data.getStringExtra("school_name");
            String SchoolType = data.getStringExtra("school_type");

            // An IPX school first gets a termination notice, but its name is still filled in and
            // the link visibility refreshed below.
            if ("IPX".equals(SchoolType) ) {
                String message = getString(R.string.ipx_dialog_message_terminated);
                DialogController.showDialog(this, schoolName, message, true, new PlatformCallbacks(3));
            }

            schoolText.setText(schoolName);
            updateForgotPasswordVisibility(schoolName);
        }
    }

    @Override
    public final void onBackPressed() {

        // Loaded by user intention
        if (loginMode == 0) {
            // In user mode back returns to the previous screen with the same slide transition used
            // when leaving for AccountActivity.
            super.onBackPressed();
            overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);

        } else if (loginMode == 1) {
            // exit whole application
            System.exit(0);

            if (animationsStarted) {
                // Only perform the back button action after the animations have started
                super.onBackPressed();
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public final void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog's window from outliving the activity;
        // the receiver unregistration pairs with the registration in onCreate.
        dismissProgressDialog();
        super.onDestroy();
        unregisterReceiver(this.closeAppReceiver);
    }

    @Override
    public void onClick(View v) {

        // Login branch order: keyboard, network, empty fields, school lookup, intranet URL, then
        // the local account status decides how the account is synced.
        switch (v.getId()) {

            case (R.id.ib_login):

                // Hide soft keyboard
                View focus = getCurrentFocus();
                // The keyboard is hidden through the focused view's window token; nothing happens
                // when no view has focus.
                if (focus != null ) {
                    InputMethodManager softKeyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    softKeyboard.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }

                // getActiveNetworkInfo is null with no network; either null or not connected stops
                // the login with a toast.
                ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

                if (activeNetwork == null
                || activeNetwork.isConnected() == false) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_unavailable).replace("\n", ""), Toast.LENGTH_LONG).show();
                    break;
                }

                String username = usernameField.getText().toString();
                String password = passwordField.getText().toString();
                String schoolName = schoolText.getText().toString();

                // All three fields must be non-empty; whitespace-only text still passes this
                // check.
                if (username.equals("") || password.equals("") || schoolName.equals("")) {
                    Toast.makeText(v.getContext(),
                    getResources().getString(R.string.login_info_null), Toast.LENGTH_LONG).show();
                    break;
                }
                // The school field may hold either language's name, so the Chinese name is tried
                // before the English one.
                SchoolInfo school = accountDatabase.getSchoolByChineseName(schoolName);
                if (school == null) {

                    school = accountDatabase.getSchoolByEnglishName(schoolName);

                }

                if (school == null) {
                    Toast.makeText(v.getContext(),
                    getResources().getString(R.string.school_not_found)
                    .replace("\n", ""), Toast.LENGTH_LONG).show();
                    break;
                }

                // An empty intranetUrl is reported as an invalid license and stops the login.
                String schoolUrl = school.intranetUrl;
                if (schoolUrl.equals("")) {
                    Toast.makeText(v.getContext(),
                    getResources().getString(R.string.invalid_license)
                    .replace("\n", ""), Toast.LENGTH_LONG).show();
                    break;
                }

                // concat appends the path directly, so intranetUrl must end with a slash: a value
                // ending in /home/ gives /home/eclassappapi/index.php.
                apiUrl = schoolUrl.concat("eclassappapi/index.php");

                accountDatabase.openDatabase();

                int accountStatus = 0;
                String schoolCode = school.schoolCode;

                // Custom query for check account existence during login process
                String query = "select * from account_info where SchoolCode='"
                + AppUtils.escapeSqlString(schoolCode) + "' and UserLogin='"
                + AppUtils.escapeSqlString(username) + "' COLLATE NOCASE";

                // Both values pass through escapeSqlString before going inside quotes; NOCASE
                // binds to the UserLogin comparison, so a login that differs only in letter case
                // finds the same row.
                Cursor cursor = accountDatabase.db.rawQuery(query, null);

                // When several rows match, the last row's status wins; no matching row leaves
                // accountStatus at 0.
                if (cursor.moveToFirst()) {
                    do  {
                        accountStatus = EClassDatabase.getIntValue(cursor, "AccountStatus");
                    } while(cursor.moveToNext());
                }

                cursor.close();
                EClassDatabase.release();

                // Status 0 is treated as a new account and synced by LoginResultHandler mode 1
                // with an empty authorization code; statuses 2 to 7 are a stored account logging
                // in again; any other value, such as 1, only shows the already-exists toast.
                if (accountStatus == 0) { // The account is not exist in current devices

                    // The inputs stay non-focusable until restoreInputFocus runs, which blocks
                    // edits while the request is in flight.
                    usernameField.setFocusable(false);
                    passwordField.setFocusable(false);
                    schoolText.setFocusable(false);
                    loginButton.setFocusable(false);

                    showProgressDialog();

                    AccountInfo newUser = new AccountInfo();
                    newUser.userLogin = username;
                    newUser.password = password;
                    newUser.schoolCode = schoolCode;

                    StudentSyncBase syncTask = new LoginResultHandler(currentActivity, app, 1);
                    syncTask.syncStudents(newUser, apiUrl, requestParams, apiClient, "", true);

                } else if (accountStatus == 5 || accountStatus == 2 || accountStatus == 6
                || accountStatus == 7 || accountStatus == 4 || accountStatus == 3) {
                    // The account exists in current device

                    usernameField.setFocusable(false);
                    passwordField.setFocusable(false);
                    schoolText.setFocusable(false);
                    loginButton.setFocusable(false);

                    showProgressDialog();

                    accountDatabase.openDatabase();

                    // The same query runs again, this time to load the full row into an
                    // AccountInfo.
                    query = "select * from account_info where SchoolCode='"
                    + AppUtils.escapeSqlString(schoolCode) + "' and UserLogin='"
                    + AppUtils.escapeSqlString(username) + "' COLLATE NOCASE";

                    cursor = accountDatabase.db.rawQuery(query, null);

                    AccountInfo oldUser = null;

                    if (cursor.moveToFirst()) {
                        do {
                            int userId = EClassDatabase.getIntValue(cursor,"AppAccountID");
                            String login = AppUtils.htmlToPlainText(EClassDatabase.getStringValue(cursor,"UserLogin"));
                            String oldPassword = AppUtils.htmlToPlainText(EClassDatabase.getStringValue(cursor,"EncryptedPassword"));
                            String code = AppUtils.htmlToPlainText(EClassDatabase.getStringValue(cursor,"SchoolCode"));
                            String type = AppUtils.htmlToPlainText(EClassDatabase.getStringValue(cursor,"AccountType"));
                            int status = EClassDatabase.getIntValue(cursor,"AccountStatus");

                            oldUser = new AccountInfo(userId, status, login, oldPassword, type, code);
                        } while (cursor.moveToNext());
                    }

                    cursor.close();
                    EClassDatabase.release();

                    // The stored password is replaced with the one just typed before syncing.
                    oldUser.password = password;

                    // sync student's information
                    StudentSyncBase syncTask = new LoginResultHandler(currentActivity, app, 0);
                    // The authorization code comes from this account's parent entry and its school
                    // code, so getParentByAccount must return an entry here.
                    BilingualEntry parent = accountDatabase.getParentByAccount(oldUser.appAccountId);
                    String locale = oldUser.schoolCode;
                    String authorization = MyApplication.getAuthorizationCode(this, parent.id, locale);
                    // LoginResultHandler mode 0 handles this re-login, against mode 1 for new
                    // accounts and mode 2 in loadAccounts.
                    syncTask.syncStudents(oldUser, apiUrl, requestParams, apiClient, authorization, true);

                } else {

                    // Prompt user that the account already exists in current mobile device
                    String message = getResources().getString(R.string.login_info_exist).replace("\n", "");
                    Toast.makeText(v.getContext(), message, Toast.LENGTH_LONG).show();

                }
                break;
            case (R.id.tv_forgot_password):

                // An empty school field stops here, before the link is disabled.
                if (schoolText.getText().toString().equals("")) {
                    String message = getString(R.string.school_not_found);
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    break;
                }

                // Disabled to block repeat taps while the request runs; in this method it is
                // re-enabled only when the school lookup fails.
                forgotPasswordText.setEnabled(false);

                EClassRequestBuilder requestBuilder = new EClassRequestBuilder();
                JSONObject forgetPasswordParams = requestBuilder.buildForgetPasswordVersionRequest();

                SchoolInfo tempSchool = accountDatabase.getSchoolByChineseName(schoolText.getText().toString());

                if (tempSchool == null) {
                    tempSchool = accountDatabase.getSchoolByEnglishName(schoolText.getText().toString());
                }

                if (tempSchool == null) {
                    String message = getString(R.string.school_not_found);
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    forgotPasswordText.setEnabled(true);

                    break;
                }

                String extractedURL = ViewUtils.join(new StringBuilder(), tempSchool.intranetUrl, "eclassappapi/index.php");

                // Sent to the school's own API rather than the fixed school-list address;
                // ImageSelectCallback type 6 gets the response, ErrorResponseHandler type 3 the
                // error.
                JsonObjectRequest request = new JsonObjectRequest(extractedURL, forgetPasswordParams, new ImageSelectCallback(this, 6), new ErrorResponseHandler(3));

                request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, (float)1.0));
                CommonUtils.addToRequestQueue(app, request);
                break;

            // Each clear button empties only its own field.
            case R.id.btn_school_clear:
                this.schoolText.setText("");
                break;

            case R.id.btn_username_clear:
                this.usernameField.setText("");
                break;

            case R.id.btn_password_clear:
                this.passwordField.setText("");
                break;

            default:
        }
    }

    /**
     * The progress dialog is shown first and left open; in the no-account branch it remains until
     * finish ends the activity and onDestroy dismisses it.
     */
    public final void loadAccounts() {

        showProgressDialog();

        accountDatabase.openDatabase();

        ArrayList accounts = new ArrayList();

        // Reads every account row; statuses 5 and 6 are left out below.
        String query = "select * from account_info";

        Cursor cursor = accountDatabase.db.rawQuery(query, null);

        if (cursor.moveToFirst()) {

            do {

                int userId = EClassDatabase.getIntValue(cursor,"AppAccountID");
                String login = AppUtils.htmlToPlainText(EClassDatabase.getStringValue(cursor,"UserLogin"));
                String password = AppUtils.htmlToPlainText(EClassDatabase.getStringValue(cursor,"EncryptedPassword"));
                String code = AppUtils.htmlToPlainText(EClassDatabase.getStringValue(cursor,"SchoolCode"));
                String type = AppUtils.htmlToPlainText(EClassDatabase.getStringValue(cursor,"AccountType"));
                int status = EClassDatabase.getIntValue(cursor,"AccountStatus");

                // accounts with status 5 or 6 are skipped
                if (!(status == 5 || status == 6)) {
                    AccountInfo user = new AccountInfo(userId, status, login, password, type, code);
                    accounts.add(user);
                }

            } while (cursor.moveToNext());

        }

        cursor.close();
        EClassDatabase.release();

        // Drops accounts whose school code is no longer in school_info; Iterator.remove lets the
        // list shrink during the loop.
        for (Iterator<AccountInfo> it = accounts.iterator(); it.hasNext(); ) {
            if (accountDatabase.getSchoolByCode(it.next().schoolCode) == null) {
                it.remove();
            }
        }

        // Worked case: four rows, one with status 6 and one whose school is gone, leave
        // accountCount 2 and two sync calls.
        if(accounts.size() > 0) {

            // This is the number of listed accounts whose school is still stored.
            accountCount = accounts.size();

            // Each account gets its own LoginResultHandler in mode 2 and is synced with the flag
            // false, unlike the login path which passes true.
            for (Iterator<AccountInfo> it = accounts.iterator(); it.hasNext(); ) {

                // sync student's information
                StudentSyncBase syncTask = new LoginResultHandler(currentActivity, app, 2);

                AccountInfo user = it.next();

                SchoolInfo temp = accountDatabase.getSchoolByCode(user.schoolCode);

                if (temp != null) {
                    apiUrl = ViewUtils.join(new StringBuilder(), temp.intranetUrl, "eclassappapi/index.php");

                    BilingualEntry parent = accountDatabase.getParentByAccount(user.appAccountId);
                    String locale = user.schoolCode;
                    String authorization = MyApplication.getAuthorizationCode(this, parent.id, locale);

                    syncTask.syncStudents(user, apiUrl, requestParams, apiClient, authorization, false);
                }
            }
        } else {

            // With no usable account the app opens AccountActivity with FLAG_ACTIVITY_CLEAR_TOP,
            // which removes any activities above it in the task, and this screen finishes.
            Intent intent = new Intent(getApplicationContext(), AccountActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
            finish();
        }
    }

    /**
     * animationsStarted becomes true whenever animationsEnabled is true, even in user mode where
     * no slide is started.
     */
    public final void startAnimations() {

        // Check if animations are enabled before starting them
        if (animationsEnabled) {

            if (loginMode == 1) {
                logoImage.startAnimation(logoSlideSet);
                splashBackground.startAnimation(backgroundSlideSet);
            }

            animationsStarted = true; // Set flag indicating animations have started
        }
    }

    /**
     * Builds a non-cancelable explanation whose one button passes dialogType to
     * PermissionRequestListener; 5 explains notifications, 3 audio recording, 1 and 2 storage, and
     * any other type shows an empty message. These numbers match the codes
     * onRequestPermissionsResult switches on.
     */
    public final void showPermissionDialog(int dialogType) {

        String message = "";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton(R.string.understand, new PermissionRequestListener(dialogType, this));

        switch (dialogType) {

            case 5:
                message = getString(R.string.permission_notification_explanation);
                break;
            case 3:
                message = getString(R.string.permission_record_audio_explantion);
                break;
            case 2:
                message = getString(R.string.permission_storage_explantion);
                break;
            case 1:
                message = getString(R.string.permission_storage_explantion);
                break;
        }

        builder.setMessage(message);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Requests the school list for the stored SCHOOLVERSION on the activity's requestQueue.
     * LoginResponseCallback gets this activity in values and times, the stored version in head and
     * the argument in size, while TypedHolder receives the argument for errors. Needs onPostCreate
     * to have set appPreferences, requestBuilder and requestQueue.
     */
    public final void fetchSchoolInfo(int version) throws JSONException {

        int currentVersionId = appPreferences.getInt("SCHOOLVERSION", 0);

        JSONObject requestParam = requestBuilder.buildSchoolListRequest(currentVersionId);

        LoginResponseCallback callback = new LoginResponseCallback(0);
        callback.values = this;
        callback.times = this;
        callback.head = currentVersionId;
        callback.size = version;

        TypedHolder errorHandler = new TypedHolder(version, 0, this);

        Request request = new JsonObjectRequest("https://apps.api-host.example/webserviceapi/", requestParam, callback, errorHandler);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, (float)1.0));
        requestQueue.add(request);
    }

    // Update the local school list from JSON data when the version changed
    public static void updateSchoolData(LoginActivity loginActivity, int oldVersion, int newVersion, JSONObject response, int fromStart) {

        // Static so callers holding the activity can run it; fromStart 0 continues with
        // startAnimations, 1 with loadAccounts, and any other value stops after the data step.
        ArrayList testSchool = new ArrayList();

        // Equal versions skip the server data entirely and only reread school_info.
        if (oldVersion != newVersion) {
            // Version not equal

            // Get updated data of school list from server

            try {
                JSONArray newSchool = response.getJSONArray("NewSchoolData");

                testSchool = loginActivity.schoolListParser.parseSchools(newSchool);

            } catch (JSONException e) {
                // A parse error leaves testSchool empty, so neither the table nor SCHOOLVERSION
                // changes and the next check sees the old version again.
                e.printStackTrace();
            }

            if(testSchool.size() != 0) {

                ArrayList schools = testSchool;

                String query = "Insert or replace into school_info(SchoolCode,SchoolChineseName,SchoolEnglishName,SchoolType,Region,IntranetURL) values ";

                // Rows go into the database 300 per INSERT statement, each statement listing its
                // rows as comma-separated value tuples.
                int DEFAULT_BULK_SIZE = 300;

                // Clear current data
                accountDatabase.openDatabase();
                // Emptying the table first means schools missing from the new list are gone
                // afterwards.
                String clean = "DELETE FROM school_info";
                accountDatabase.db.execSQL(clean);
                EClassDatabase.release();

                accountDatabase.openDatabase();
                accountDatabase.db.execSQL(clean);

                // Add new data to the school list
                Iterator iter = schools.iterator();

                int y = schools.size();

                // Integer division gives the number of full batches: 650 schools give 2 full
                // batches of 300 and 50 left over.
                int iterationCount = (int) Math.floor(y / DEFAULT_BULK_SIZE);

                // Insert full batches of DEFAULT_BULK_SIZE rows per statement
                if(iterationCount >= 1) {

                    for (int i = 0; i < iterationCount; i++) {

                        for (int j = i * DEFAULT_BULK_SIZE; j < (i+1) * DEFAULT_BULK_SIZE; j++) {

                            SchoolInfo tempObject = (SchoolInfo) iter.next();

                            // Each row becomes a tuple of code, Chinese name, English name, type,
                            // region and URL in quotes; only the URL passes through
                            // escapeSqlString here.
                            StringBuilder builder = TextBuilder.builderOf(query, "('");
                            CommonUtils.appendWithSeparator(builder, tempObject.schoolCode, "','");
                            CommonUtils.appendWithSeparator(builder, tempObject.chineseName, "','");
                            CommonUtils.appendWithSeparator(builder, tempObject.englishName, "','");
                            CommonUtils.appendWithSeparator(builder, tempObject.schoolType, "','");
                            CommonUtils.appendWithSeparator(builder, tempObject.region, "','");
                            query = builder.append(AppUtils.escapeSqlString(tempObject.intranetUrl))
                            .append("')").toString();


                            // Commas separate rows except after the last row of the batch: in
                            // batch 0, rows 0 to 298 get one and row 299 does not.
                            if (j < ((i+1) * DEFAULT_BULK_SIZE - 1)) {
                                query = StringHelper.concat(query, ",");
                            }
                        }

                        accountDatabase.db.execSQL(query);

                        // Resets the statement text so the next batch starts without the previous
                        // rows.
                        query = "Insert or replace into school_info(SchoolCode,SchoolChineseName,SchoolEnglishName,SchoolType,Region,IntranetURL) values ";

                    }
                }

                // Insert the remaining rows
                int k = 0;

                // The iterator continues after the full batches; k counts leftover rows so the
                // last gets no comma. With 650 schools k runs 1 to 50 and a comma is added while k
                // is below 50.
                query = "Insert or replace into school_info(SchoolCode,SchoolChineseName,SchoolEnglishName,SchoolType,Region,IntranetURL) values ";

                while (iter.hasNext()) {

                    SchoolInfo tempSchool = (SchoolInfo) iter.next();
                    k = k + 1;

                    StringBuilder builder = TextBuilder.builderOf(query, "('");
                    CommonUtils.appendWithSeparator(builder, tempSchool.schoolCode, "','");
                    CommonUtils.appendWithSeparator(builder, tempSchool.chineseName, "','");
                    CommonUtils.appendWithSeparator(builder, tempSchool.englishName, "','");
                    CommonUtils.appendWithSeparator(builder, tempSchool.schoolType, "','");
                    CommonUtils.appendWithSeparator(builder, tempSchool.region, "','");
                    query = builder.append(AppUtils.escapeSqlString(tempSchool.intranetUrl)).append("')").toString();

                    if (k < (y - iterationCount * DEFAULT_BULK_SIZE)) {
                        query = StringHelper.concat(query, ",");
                    }
                }

                // Skipped when the count is an exact multiple of 300, such as 600, because no
                // leftover tuple exists.
                if (k > 0) {
                    accountDatabase.db.execSQL(query);
                }

                EClassDatabase.release();

                // Save new school list version to SharedPreferences

                SharedPreferences.Editor prefEditor = appPreferences.edit();
                // The new version is stored only after the inserts, so an exception from execSQL
                // earlier leaves the old version in place.
                prefEditor.putInt("SCHOOLVERSION", newVersion);
                prefEditor.commit();

            }

        } else {

            testSchool = accountDatabase.getAllSchools();

        }

        // fromStart: Start from selecting the accounts
        if (fromStart == 0) {
            loginActivity.startAnimations();
        } else if (fromStart == 1) {
            loginActivity.loadAccounts();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //                                                                                   //
    //       Progress Dialog                                                             //
    //                                                                                   //
    ///////////////////////////////////////////////////////////////////////////////////////

    public final void showProgressDialog() {

        // Each call creates a new dialog and replaces the field, so dismissProgressDialog reaches
        // only the latest one.
        progressDialog = new Dialog(this, R.style.CustomProgressDialog);
        progressDialog.setContentView(R.layout.customprogressdialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Gravity BOTTOM places the indicator at the bottom edge of the window.
        progressDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;

        progressDialog.setCancelable(false);

        // No dialog is shown on a finishing activity, whose window is about to go away.
        if (! isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing when no dialog was created or it is already hidden.
     */
    public final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // Hide the forgot password link for LDAP schools or when the school hides it
    public final void updateForgotPasswordVisibility(String schoolName) {

        // The name must belong to a stored school under its Chinese or English name, because
        // schoolCode is read from the result.
        SchoolInfo school = accountDatabase.getSchoolByChineseName(schoolName);
        if (school == null) {
            school = accountDatabase.getSchoolByEnglishName(schoolName);
        }

        // Per-school flags from SurveyDao take priority; only a null flag falls back to the
        // schoolCode_ldapClient preference, default 0.
        String ldapSetting = schoolSettings.getSchoolFlag(school.schoolCode, "LDAP");
        String schoolCode = school.schoolCode;

        boolean isLdap;
        if (ldapSetting != null) {
            isLdap = ldapSetting.equals("1");
        } else {
            isLdap = app.getSharedPreferences("MyPrefsFile", MODE_PRIVATE)
            .getString(schoolCode + "_ldapClient", "0").equals("1");
        }

        String hideSetting = schoolSettings.getSchoolFlag(schoolCode, "HideForgetPassword");

        boolean hideForgetPassword;
        if (hideSetting != null) {
            hideForgetPassword = hideSetting.equals("1");
        } else {
            hideForgetPassword = app.getSharedPreferences("MyPrefsFile", MODE_PRIVATE)
            .getString(schoolCode + "_hideForgetPassword", "0").equals("1");
        }

        // Either flag equal to 1 hides the link: with no LDAP flag stored and the preference set
        // to 1, isLdap is true and the link becomes GONE.
        forgotPasswordText.setVisibility(hideForgetPassword || isLdap ? View.GONE : View.VISIBLE);
    }

}
