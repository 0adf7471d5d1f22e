/*
 * Shows each locally stored school account as a card with its school banner, badge and names, its
 * students or a status message, and a spinner menu for login, logout, password change and
 * deletion. Accounts are read from the local database once in onCreate and drawn once in
 * onCreateView, so any status change becomes visible only by replacing the fragment with a fresh
 * instance in the same container. On each resume it posts an encrypted request for each
 * successfully logged-in account and stores license, blacklist and changed-password replies as
 * account statuses. A shared preferences flag then decides whether to rebuild the page. Deleting
 * an account first asks the school server and updates the local status only on a success reply,
 * while logout changes the local status alone.
 */
package com.ralravik.eclass.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.AccountSQLiteHandler;
import com.ralravik.eclass.includes.database.PushMessageSQLiteHandler;
import com.ralravik.eclass.includes.database.SchoolFlagSQLiteHandler;
import com.ralravik.eclass.includes.encrypt.AESHandler;
import com.ralravik.eclass.includes.json.JsonWriterHandler;
import com.ralravik.eclass.includes.json.Jsonparser;
import app.audio.AudioPlayer;
import com.ralravik.eclass.login.LoginActivity;
import com.ralravik.eclass.main.MainActivity;
import com.ralravik.eclass.utils.AccountInfo;
import com.ralravik.eclass.utils.Parent;
import com.ralravik.eclass.utils.School;
import com.ralravik.eclass.utils.Student;
import com.ralravik.eclass.utils.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a host activity with a container whose id is fl_account_fragment_container, because every
 * refresh replaces that container's content with a new AccountFragment.
 */
public class AccountFragment extends Fragment {

    /**
     * Preferences key for the device registration ID sent with the delete request; it is read with
     * an empty-string default when absent.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Static handle to the app's private preferences, opened in onCreate. It holds the
     * AccountChangedPassword flag, plus the registration ID and geTuiClientId read during
     * deletion.
     */
    public static SharedPreferences sharedPreferences_sessionID;

    private MyApplication applicationContext;

    // Account SQL part
    private AccountSQLiteHandler myAccountSQLiteHandler;
    /**
     * Used only after a confirmed delete, to set the account's device registration status for its
     * school to 0.
     */
    private PushMessageSQLiteHandler myPushMessageSQLiteHandler;
    private JsonWriterHandler myJsonWriterHandler;
    private Jsonparser myJsonparser;
    private ArrayList<AccountInfo> accountList;
    private ArrayList<AccountInfo> legalAccountList;
    private final String ACCOUNTSTAG = "ACCOUNTSTAG";
    private final String THISACCOUNTSTAG = "THISACCOUNTSTAG";
    /**
     * Number of successful accounts whose password check was sent in the current round. The
     * response listener compares checkedAccountCounter with it to know when the last reply has
     * arrived.
     */
    private int legalAccountCounter;
    private int checkedAccountCounter;
    /**
     * Set by any response in a round that reports a changed password, and cleared at the start of
     * each changePasswordHandler call.
     */
    private boolean isChangedPassword;

    private View fragmentView;
    private FragmentManager fragmentManager;

    // FragmentHandle
    public static Context instance;

    /**
     * The queue and the image loader both come from the AudioPlayer singleton rather than being
     * created here, so this fragment shares them with other users of that singleton.
     */
    private RequestQueue myRequestQueue;
    private ImageLoader myImageLoader;

    // Account info layout part
    private LinearLayout ll_accountContainer;
    /**
     * Reassigned for every card that AccountAdapter.getView builds. It points at the current
     * card's student list only while that call runs.
     */
    private LinearLayout ll_studentlist_container;

    // Other
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private AESHandler aesHandler;

    /**
     * Relative API path that is appended directly to a school's intranet URL. The stored intranet
     * URL therefore has to end with a path separator for the joined address to be valid.
     */
    public final String url = "eclassappapi/index.php";

    /**
     * Value of Result.DeleteSuccess that marks a successful delete on the server.
     */
    public final String DELETEREQUESTSUCCESS = "1";
    /**
     * Intent extra keys shared by the login and change-password screens. EDITACCOUNT marks work on
     * an existing account, and APPACCOUNTIDTAG carries that account's ID.
     */
    private final String ACCOUNT_HANDLE_INFO = "Account_handle_info";
    private final String EDITACCOUNT = "editAccount";
    private final String APPACCOUNTIDTAG = "appAccountID";

    /**
     * User name of the last account in a round that reported a changed password. When several
     * accounts report one, the dialog names only the account whose response was processed last.
     */
    private String changedPwdAccountName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate. The fragment is already attached to its activity at this
        // point, so getActivity returns the host.
        applicationContext = (MyApplication) getActivity()
                .getApplicationContext();
        super.onCreate(savedInstanceState);
        applicationContext.setFragmentTag("accoount");
        instance = getActivity();
        myAccountSQLiteHandler = new AccountSQLiteHandler(applicationContext);
        myPushMessageSQLiteHandler = new PushMessageSQLiteHandler(
                applicationContext);
        myJsonWriterHandler = new JsonWriterHandler();
        myJsonparser = new Jsonparser();
        sharedPreferences_sessionID = applicationContext.getSharedPreferences(
                MyApplication.getPrefsName(), Context.MODE_PRIVATE);
        fragmentManager = getFragmentManager();
        myRequestQueue = AudioPlayer
                .getInstance(applicationContext).getRequestQueue();
        myImageLoader = AudioPlayer.getInstance(applicationContext)
                .getImageLoader();
        // The AES key comes from the application object. This one handler encodes the
        // password-check and delete requests and decodes their replies.
        aesHandler = new AESHandler(applicationContext.getAesKey());
        accountList = new ArrayList<AccountInfo>();

        // The fragment keeps its own copy of the accounts as they were at creation. Later database
        // changes appear only after the fragment is replaced by a new instance.
        legalAccountList = myAccountSQLiteHandler.getAllLegalAccountInfo();
        accountList.addAll(legalAccountList);
        GlobalFunction.showLog("i", ACCOUNTSTAG, "this account size is :"
                + legalAccountList.size() + " accountList size:"
                + accountList.size());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_account_2, container,
                false);
        ll_accountContainer = (LinearLayout) fragmentView
                .findViewById(R.id.ll_account_container);
        // Each card is built once by calling the adapter's getView directly, with no convertView
        // or parent, and is added to a plain LinearLayout. Cards are therefore never recycled or
        // refreshed in place. With zero accounts, a single empty_account_item is shown instead.
        if (accountList.size() > 0) {
            AccountAdapter accountAdapter = new AccountAdapter(accountList);
            for (int i = 0; i < accountList.size(); i++) {
                ll_accountContainer.addView(accountAdapter.getView(i, null,
                        null));
            }
        } else {
            View no_account_view = LayoutInflater.from(getActivity()).inflate(R.layout.empty_account_item, null, false);
            ll_accountContainer.addView(no_account_view);
        }
        return fragmentView;
    }

    /**
     * Receives ChangePwdIntent broadcasts while the fragment is resumed and runs a new
     * password-check round, so the page can react without waiting for the next resume.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GlobalFunction.showLog("i", "OnResume_Test", "receive ChangePwdIntent");
            changePasswordHandler();
        }
    };

    /**
     * Order matters here. The receiver is registered first. Then updateCurrentPage consumes any
     * changed-password flag left by an earlier round by replacing the page. Only after that does a
     * new round of checks start.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mMessageReceiver, new IntentFilter("ChangePwdIntent"));
        /* check if account password change */
        updateCurrentPage();

        /* check if app account password change */
        GlobalFunction.showLog("i", "OnResume_Test", "AccountFragment");
        changePasswordHandler();

    }

    /**
     * Pairs with the registration in onResume, so broadcasts reach this page only while it is in
     * the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        GlobalFunction.showLog("i", "OnResume_Test", "Unregister mMessageReceiver");
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                mMessageReceiver);
    }

    /**
     * Starts one password-check round. It clears isChangedPassword, sets legalAccountCounter to
     * the number of accounts from getAllSuccessAccountInfo, zeroes checkedAccountCounter and sends
     * one request per account. The requests run in parallel, and the round ends inside the
     * response listener. A JSONException while building a request leaves the loop, and later
     * accounts are not sent in that round.
     */
    private void changePasswordHandler(){
        isChangedPassword = false;
        try {
            ArrayList<AccountInfo> all_LegalOldAccountinfo = myAccountSQLiteHandler.getAllSuccessAccountInfo();
            legalAccountCounter = all_LegalOldAccountinfo.size();
            checkedAccountCounter = 0;
            if (all_LegalOldAccountinfo != null && all_LegalOldAccountinfo.size() > 0) {
                for (AccountInfo tempAccount : all_LegalOldAccountinfo) {
                    checkHasAnyAccountChangePassword(tempAccount);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one check request. The account's parent user ID and school code produce an
     * authorization code, JsonWriterHandler writes the account and code into a request, and
     * AESHandler encrypts it. The result is posted to the school's intranet URL plus the API path.
     * The account needs a parent record and a school record for its school code, because both are
     * used directly.
     */
    private void checkHasAnyAccountChangePassword(final AccountInfo checkAccountInfo) throws JSONException {

        Parent parent = myAccountSQLiteHandler.getParentbyAppAccountID(checkAccountInfo.getAppAccountID());
        final String authCode = MyApplication.getAuthorizationCode(applicationContext, parent.getUserID(), checkAccountInfo.getSchoolCode());
        JSONObject requestJSONObject = myJsonWriterHandler.writesStudentRequestJson(checkAccountInfo, authCode);
        JSONObject jsonObjectData = aesHandler.EncodeInfo(requestJSONObject.toString());
        School currentSchool = myAccountSQLiteHandler.getSchoolBySchoolCode(checkAccountInfo.getSchoolCode());
        String loginurl = currentSchool.getIntranetURL() + url;
        JsonObjectRequest rsaRequest = new JsonObjectRequest(Request.Method.POST, loginurl, jsonObjectData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject aesResponse) {
                        // Counted before any parsing, so a reply that fails to parse still counts
                        // toward finishing the round.
                        checkedAccountCounter++;
                        try {
                            String encrptLoginresponse = aesResponse.getString("eClassResponseEncrypted");
                            // The decrypted body must contain Result and ReturnResult. A missing
                            // key throws and skips the status update for this account.
                            JSONObject loginresponseJson = aesHandler.DecodeInfo(aesResponse);
                            JSONObject result = (JSONObject) loginresponseJson.get("Result");
                            String ReturnResult = loginresponseJson.getString("ReturnResult");

                            // Only a ReturnResult other than Y changes anything. Errors are
                            // checked in this order: description 'Invalid license' sets status 4,
                            // error code 410 sets status 7, and any other error counts as a
                            // changed password and sets status 2. For example, code 410 with
                            // another description gives 7, but 'Invalid license' gives 4 even when
                            // the code is 410.
                            if (!ReturnResult.equals("Y")) {
                                JSONObject error = result.getJSONObject("Error");
                                String errorDescription = error.getString("ErrorDescription");
                                if (errorDescription.equals("Invalid license")) {
                                    myAccountSQLiteHandler.updateAccountStatusByID(checkAccountInfo.getAppAccountID(), 4);
                                } else if(error.getString("ErrorCode").equals("410")){
                                    myAccountSQLiteHandler.updateAccountStatusByID(checkAccountInfo.getAppAccountID(), 7);
                                } else {
                                    myAccountSQLiteHandler.updateAccountStatusByID(checkAccountInfo.getAppAccountID(), 2);
                                    GlobalFunction.showLog("i", "OnResume_Test", "account:" + checkAccountInfo.getUserName() + " changed password");
                                    isChangedPassword = true;
                                    // The flag is persisted so that updateCurrentPage can rebuild
                                    // the page later, either from the dialog's confirm button or
                                    // on the next resume.
                                    SharedPreferences.Editor editor = sharedPreferences_sessionID.edit();
                                    editor.putBoolean("AccountChangedPassword", true);
                                    editor.commit();
                                    changedPwdAccountName = checkAccountInfo.getUserName();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                        // The dialog appears only after every account counted in
                        // legalAccountCounter has returned a response. The error listener never
                        // increments checkedAccountCounter, so a single failed request means no
                        // dialog for that round. A page already replaced shows none; its
                        // replacement runs its own check.
                        if (checkedAccountCounter == legalAccountCounter) {
                            if (isChangedPassword && isAdded()) {
                                // The message is the account user name followed directly by the
                                // localized password-changed text.
                                String changepsw_contentString = changedPwdAccountName + getString(R.string.password_changed_content);
                                accountStatusChangeHandler(getString(R.string.password_changed_alet_title), changepsw_contentString);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // A 20-second socket timeout with Volley's default retry count and backoff multiplier. The
        // banner and delete requests use the same policy.
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        rsaRequest.setRetryPolicy(policy);
        // Requests for different accounts share the queue and may finish in any order. The
        // counters, not the order of replies, decide when the round ends.
        myRequestQueue.add(rsaRequest);
    }

    /**
     * Shows a dialog that can be closed only with its confirm button. Confirming calls
     * updateCurrentPage, which finds the AccountChangedPassword flag set by the response listener
     * and rebuilds the page with the new statuses.
     */
    private void accountStatusChangeHandler(String title, String content) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());

        // set title
        alertDialogBuilder.setTitle(title);

        // set dialog message
        alertDialogBuilder
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                updateCurrentPage();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Rebuilds the page only when the AccountChangedPassword preference is true, and then clears
     * it, so each stored change causes one replacement. The local variable reads the preference,
     * not the field with the same name. The new instance reloads accounts from the database, which
     * is how statuses written by the check become visible.
     */
    private void updateCurrentPage() {
        boolean isChangedPassword = sharedPreferences_sessionID.getBoolean("AccountChangedPassword", false);
        if (isChangedPassword) {
            fragmentManager.beginTransaction()
                    .replace(R.id.fl_account_fragment_container, new AccountFragment()).commit();
            SharedPreferences.Editor editor = sharedPreferences_sessionID.edit();
            editor.putBoolean("AccountChangedPassword", false);
            editor.commit();
        }
    }

    /**
     * Loads one card's header. The request body is sent as given, without AES encoding, to the
     * school's API URL. On a reply, the names always come from the local School record, and the
     * banner and badge URLs are built from the Result paths in the reply. On a network failure
     * only the names are set.
     */
    public void SchoolBannerRequest(JSONObject inputSchoolBannerExistRequest, School inputThisSchool, String schoolBannerUrl,
                                    TextView itv_school_chinese_name, TextView itv_school_english_name,
                                    NetworkImageView iiv_school_logo, NetworkImageView iiv_school_banner) {
        final JSONObject schoolBannerExistRequest = inputSchoolBannerExistRequest;
        final School thisSchool = inputThisSchool;
        final TextView tv_school_chinese_name = itv_school_chinese_name;
        final TextView tv_school_english_name = itv_school_english_name;
        final NetworkImageView iv_school_logo = iiv_school_logo;
        final NetworkImageView iv_school_banner = iiv_school_banner;
        JsonObjectRequest schoolBannerRequest = new JsonObjectRequest(
                Request.Method.POST, schoolBannerUrl,
                schoolBannerExistRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject schoolBannerResponse) {
                        int checkSchoolBanner;
                        try {
                            // A result of 1 selects the school's own banner from BannerPath; any
                            // other value selects the template banner.
                            checkSchoolBanner = myJsonparser
                                    .parseSchoolBannerResult(schoolBannerResponse);

                            tv_school_chinese_name.setText(thisSchool.getSchoolChineseName());
                            tv_school_english_name.setText(thisSchool.getSchoolEnglishName());

                            JSONObject result = schoolBannerResponse
                                    .getJSONObject("Result");
                            if (checkSchoolBanner == 1) {
                                String BannerPath = result.getString("BannerPath");
                                // The path is joined to the intranet URL without a separator, and
                                // then every pair of single quotes is removed from the joined
                                // string.
                                String schoolBannerPath = thisSchool
                                        .getIntranetURL() + BannerPath;
                                schoolBannerPath = schoolBannerPath.replace("''", "");

                                GlobalFunction.showLog("i", "THISACCOUNTSTAG",
                                        "schoolBannerPath " + schoolBannerPath);
                                // The loading image shows while the banner is fetched, and the
                                // template background serves as the error image.
                                iv_school_banner.setDefaultImageResId(R.drawable.loading);
                                iv_school_banner.setImageUrl(schoolBannerPath, myImageLoader);
                                iv_school_banner.setErrorImageResId(R.drawable.template_banner_background);
                            } else {
                                // Without a school banner, the intranet URL itself is passed as
                                // the image URL, with the template background as both the default
                                // and the error image.
                                String schoolBannerPath = thisSchool.getIntranetURL();
                                iv_school_banner.setDefaultImageResId(R.drawable.template_banner_background);
                                iv_school_banner.setImageUrl(schoolBannerPath, myImageLoader);
                                iv_school_banner.setErrorImageResId(R.drawable.template_banner_background);
                            }
                            GlobalFunction.showLog("i", "THISACCOUNTSTAG", "set image resorce for 146");
                            // BadgePath is read after both branches, so a reply without it throws
                            // after the banner is set and skips the logo.
                            String BadgePath = result
                                    .getString("BadgePath");
                            String schoolBadgePath = thisSchool
                                    .getIntranetURL() + BadgePath;
                            schoolBadgePath = schoolBadgePath.replace("''", "");
                            iv_school_logo.setDefaultImageResId(R.drawable.transparent10x10);
                            iv_school_logo.setImageUrl(schoolBadgePath, myImageLoader);
                            iv_school_logo
                                    .setErrorImageResId(R.drawable.transparent10x10);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Even on failure the names come from the local School record, so the header text is
            // filled.
            @Override
            public void onErrorResponse(VolleyError errorResponse) {
                GlobalFunction.showLog("i", "VOLLEYERROR",
                        "banner request failed");
                tv_school_chinese_name.setText(thisSchool
                        .getSchoolChineseName());
                tv_school_english_name.setText(thisSchool
                        .getSchoolEnglishName());
            }
        });

        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        schoolBannerRequest.setRetryPolicy(policy);
        myRequestQueue.add(schoolBannerRequest);
    }

    /**
     * Used only as a card factory: onCreateView calls getView for each index and adds the result
     * to a LinearLayout. It keeps the list it is given, and getItemId returns the position itself.
     */
    private class AccountAdapter extends BaseAdapter {

        ArrayList<AccountInfo> accountAdapterList = new ArrayList<AccountInfo>();

        public AccountAdapter(ArrayList<AccountInfo> accountAdapterList) {

            this.accountAdapterList = accountAdapterList;

        }

        @Override
        public int getCount() {
            return accountAdapterList.size();
        }

        @Override
        public Object getItem(int position) {
            return accountAdapterList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds one account card. It inflates the card, starts the banner request for the
         * account's school, sets the user name, and then chooses the card body and spinner menu
         * from the account status. The banner, student photos and menu all rely on the account's
         * school record being present in the database.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            //current Account Info
            final AccountInfo thisAccount = accountAdapterList.get(position);
            GlobalFunction.showLog(
                    "i",
                    ACCOUNTSTAG,
                    "this account is :" + thisAccount.getAppAccountID() + " AccountStatus is :"
                            + thisAccount.getAccountStatus());
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.account_list_item_2, null, false);
            view = LayoutInflater.from(getActivity()).inflate(R.layout.account_list_item_2, null, false);

            // Account part
            TextView tv_school_chinese_name = (TextView) view.findViewById(R.id.tv_school_chinese_name);
            TextView tv_school_english_name = (TextView) view.findViewById(R.id.tv_school_english_name);
            TextView tv_accountUserName = (TextView) view.findViewById(R.id.tv_account_username);
            final NetworkImageView iv_school_banner = (NetworkImageView) view.findViewById(R.id.iv_school_banner);
            final NetworkImageView iv_school_logo = (NetworkImageView) view.findViewById(R.id.iv_school_logo);
            ll_studentlist_container = (LinearLayout) view.findViewById(R.id.ll_account_student_list_container);
            Spinner s_logout_delete_edit = (Spinner) view.findViewById(R.id.s_logout_delete_edit);

            // Used for the banner request and for the student photo URLs below.
            School thisSchool = myAccountSQLiteHandler.getSchoolBySchoolCode(thisAccount.getSchoolCode());

            // The banner request carries this account's session ID, which MyApplication looks up
            // by app account ID.
            String thisSessionID = MyApplication.getSessionId(thisAccount.getAppAccountID(), getActivity().getApplicationContext());
            String schoolBannerUrl = thisSchool.getIntranetURL() + url;
            JSONObject schoolBannerExistRequest;
            try {
                schoolBannerExistRequest = myJsonWriterHandler.writeSchoolBannerJson(thisSessionID);
                SchoolBannerRequest(schoolBannerExistRequest, thisSchool,
                        schoolBannerUrl, tv_school_chinese_name, tv_school_english_name, iv_school_logo, iv_school_banner);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // Only parent accounts ('P') look up a stored display name. For 'S', 'T' or any other
            // type, user stays null and the stored login user name is shown instead.
            String thisAccountType = thisAccount.getAccountType();
            User user = null;
            if (thisAccountType.equals("P")) {
                user = myAccountSQLiteHandler.getParentbyAppAccountID(thisAccount.getAppAccountID());
            } else if (thisAccountType.equals("S")) {
            } else if (thisAccountType.equals("T")) {
            }
            tv_accountUserName.setText(user != null ? user.getNameByLanguage() : thisAccount.getUserName());

            // Attached to error items that send the user to a fresh login. It calls
            // GlobalFunction.stopApplication first and then opens LoginActivity.
            View.OnClickListener retryLoginOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalFunction.stopApplication(applicationContext);

                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.left_to_right_in,
                            R.anim.left_to_right_out);
                }
            };

            // Attached to the login-failed and logged-out items. It opens LoginActivity with the
            // editAccount marker and this account's ID, so the login screen works on this existing
            // account.
            final int reEditAccountAppID = thisAccount.getAppAccountID();
            View.OnClickListener reEditAccountAppOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent reLoginAccountIntent = new Intent(getActivity(), LoginActivity.class);
                    reLoginAccountIntent.putExtra(ACCOUNT_HANDLE_INFO, EDITACCOUNT);
                    reLoginAccountIntent.putExtra(APPACCOUNTIDTAG, reEditAccountAppID);
                    startActivity(reLoginAccountIntent);
                    getActivity().overridePendingTransition(R.anim.left_to_right_in,
                            R.anim.left_to_right_out);
                }
            };

            int thisAccountStatus = thisAccount.getAccountStatus();
            final AccountInfo currentAccount = thisAccount;
            GlobalFunction.showLog("i", ACCOUNTSTAG, "this AccountStatus is :" + thisAccountStatus);
            // Status codes used here: 1 success, 2 login failed, 3 request error, 4 no license, 6
            // logged out, 7 blacklisted. Any other status, including 5, which accountDelete
            // writes, matches no case. Such a card gets no spinner adapter and no status item.
            switch (thisAccountStatus) {
                case 1:
                    //login success
                    initAccountChangeStatusSpinnerList(s_logout_delete_edit, currentAccount);

                    ArrayList<Student> thisStudentList = myAccountSQLiteHandler
                            .getStudentListByAppAccountID(thisAccount
                                    .getAppAccountID());
                    GlobalFunction.showLog("i", ACCOUNTSTAG,
                            "this account is :" + thisAccount.getAppAccountID()
                                    + " student size is :"
                                    + thisStudentList.size());

                    // Each student row is added to this card's student container. With no
                    // students, a single error item offers a fresh login instead.
                    if (thisStudentList.size() > 0) {
                        for (int j = 0; j < thisStudentList.size(); j++) {

                            View studentView = LayoutInflater.from(
                                    getActivity()).inflate(
                                    R.layout.account_student_list_item, null,
                                    false);

                            final NetworkImageView tv_student_photo = (NetworkImageView) studentView
                                    .findViewById(R.id.iv_student_photo);
                            TextView tv_student_name = (TextView) studentView
                                    .findViewById(R.id.tv_student_name);
                            TextView tv_class_name = (TextView) studentView
                                    .findViewById(R.id.tv_class_name);

                            final Student thisStudent = thisStudentList.get(j);

                            // The photo URL is the school's intranet URL followed directly by the
                            // student's official photo path. The loading image serves as both the
                            // placeholder and the error image.
                            String imageUrl = thisSchool.getIntranetURL() + thisStudent.getOfficalPhotoPath();
                            tv_student_photo
                                    .setDefaultImageResId(R.drawable.loading);
                            tv_student_photo.setImageUrl(imageUrl,
                                    AudioPlayer.getInstance(
                                            getActivity().getApplicationContext())
                                            .getImageLoader());
                            tv_student_photo
                                    .setErrorImageResId(R.drawable.loading);

                            tv_student_name.setText(thisStudent
                                    .getNameByLanguage());


                            // The class label is empty only when the class name is empty and the
                            // class number is 0. For example, class 3A with number 12 gives '3A -
                            // 12', while an empty name with number 5 gives ' - 5'.
                            String classNameString;
                            if ((thisStudent.getClassNameByLanguage().equals(""))
                                    && thisStudent.getClassNumber() == 0) {
                                classNameString = "";
                            } else {
                                classNameString = thisStudent
                                        .getClassNameByLanguage()
                                        + " - "
                                        + thisStudent.getClassNumber();
                            }
                            tv_class_name.setText(classNameString);
                            GlobalFunction.showLog("i", ACCOUNTSTAG,
                                    "this tv_student_name is :" + thisStudent.getNameByLanguage());

                            // Tapping a student opens MainActivity with the account ID and the
                            // student ID as int extras.
                            studentView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity().getApplicationContext(),
                                            MainActivity.class);
                                    Bundle extras = new Bundle();
                                    extras.putInt("AppAccountID", currentAccount.getAppAccountID());
                                    extras.putInt("AppStudentID", thisStudent.getAppStudentID());
                                    intent.putExtras(extras);
                                    startActivity(intent);

                                    getActivity().overridePendingTransition(R.anim.right_to_left_in,
                                            R.anim.right_to_left_out);

                                }
                            });

                            ll_studentlist_container.addView(studentView);


                        }
                    } else {

                        GlobalFunction.showLog("i", ACCOUNTSTAG,
                                "failed  tv_student_name is :"
                                        + thisAccount.getUserName());
                        // Inflating against the container with attach set to false gives the item
                        // the container's layout params; the item is added explicitly below.
                        View studentView = LayoutInflater.from(getActivity()).inflate(R.layout.error_account_item,
                                ll_studentlist_container, false);
                        TextView tv_error_item_title = (TextView) studentView
                                .findViewById(R.id.tv_error_item_title);
                        tv_error_item_title
                                .setText(R.string.account_login_no_student);
                        studentView
                                .setOnClickListener(retryLoginOnClickListener);
                        ll_studentlist_container.addView(studentView);

                    }
                    break;
                // The password check writes status 2 for a changed password, so this item reopens
                // the login screen for this same account.
                case 2:
                    initAccountChangeStatusSpinnerList(s_logout_delete_edit, currentAccount);
                    GlobalFunction.showLog("i", ACCOUNTSTAG,
                            "failed  tv_student_name is :"
                                    + thisAccount.getUserName());
                    View studentView = LayoutInflater.from(getActivity())
                            .inflate(R.layout.error_account_item,
                                    ll_studentlist_container, false);
                    TextView tv_error_item_title = (TextView) studentView
                            .findViewById(R.id.tv_error_item_title);
                    tv_error_item_title.setText(R.string.account_login_failed);
                    studentView
                            .setOnClickListener(reEditAccountAppOnClickListener);
                    ll_studentlist_container.addView(studentView);
                    break;
                case 3:
                    //request error
                    initAccountChangeStatusSpinnerList(s_logout_delete_edit, currentAccount);
                    GlobalFunction.showLog("i", ACCOUNTSTAG,
                            "request failed  tv_student_name is :"
                                    + thisAccount.getUserName());
                    ///account thisAccountStatus is not succcess
                    View internet_request_view = LayoutInflater.from(
                            getActivity()).inflate(R.layout.error_account_item, ll_studentlist_container, false);
                    TextView internet_request_error = (TextView) internet_request_view
                            .findViewById(R.id.tv_error_item_title);
                    internet_request_error
                            .setText(R.string.internet_request_error);
                    internet_request_view
                            .setOnClickListener(retryLoginOnClickListener);
                    ll_studentlist_container.addView(internet_request_view);
                    break;
                // The password check writes status 4 when the server reports 'Invalid license'.
                case 4:
                    //nolicense
                    initAccountChangeStatusSpinnerList(s_logout_delete_edit, currentAccount);
                    GlobalFunction.showLog("i", ACCOUNTSTAG,
                            "no license failed  tv_student_name is :"
                                    + thisAccount.getUserName());
                    ///account thisAccountStatus is not succcess
                    View no_license_view = LayoutInflater.from(
                            getActivity()).inflate(R.layout.error_account_item, ll_studentlist_container, false);
                    TextView invalid_license = (TextView) no_license_view
                            .findViewById(R.id.tv_error_item_title);
                    invalid_license.setText(R.string.invalid_license);
                    no_license_view
                            .setOnClickListener(retryLoginOnClickListener);
                    ll_studentlist_container.addView(no_license_view);
                    break;
                // Logout changes only the local status, so this item reopens the same account for
                // login rather than starting a fresh login.
                case 6:
                    //account logout
                    initAccountChangeStatusSpinnerList(s_logout_delete_edit, currentAccount);
                    View account_logout_view = LayoutInflater.from(
                            getActivity()).inflate(R.layout.error_account_item, ll_studentlist_container, false);
                    TextView tv_account_logout = (TextView) account_logout_view
                            .findViewById(R.id.tv_error_item_title);
                    tv_account_logout
                            .setText(R.string.current_account_logout);
                    account_logout_view
                            .setOnClickListener(reEditAccountAppOnClickListener);
                    ll_studentlist_container.addView(account_logout_view);
                    break;
                // The password check writes status 7 when the server returns error code 410.
                case 7:
                    //in black list
                    initAccountChangeStatusSpinnerList(s_logout_delete_edit, currentAccount);
                    GlobalFunction.showLog("i", ACCOUNTSTAG,
                            "in blacklist failed  tv_student_name is :"
                                    + thisAccount.getUserName());
                    View in_blacklist_view = LayoutInflater.from(
                            getActivity()).inflate(R.layout.error_account_item, ll_studentlist_container, false);
                    TextView in_blacklist = (TextView) in_blacklist_view
                            .findViewById(R.id.tv_error_item_title);
                    in_blacklist.setText(R.string.in_blacklist);
                    in_blacklist_view
                            .setOnClickListener(retryLoginOnClickListener);
                    ll_studentlist_container.addView(in_blacklist_view);
                    break;
            }
            return view;
        }

        /**
         * Fills the four-slot menu. Slot 0 is an empty placeholder that stays selected. Slot 1 is
         * logout for status 1 and login otherwise. If the school's AllowToChangePassword flag
         * parses to 1 and the status is 1, slots 2 and 3 are change password and delete; otherwise
         * slot 2 is delete and slot 3 is empty. For example, a logged-in account at a school
         * without the flag gets ['', logout, delete, ''].
         */
        private void initAccountChangeStatusSpinnerList(Spinner s_logout_delete_edit, AccountInfo currentAccount) {
            String[] account_logout_delete_adapter_string = new String[4];
            account_logout_delete_adapter_string[0] = "";
            if(currentAccount.getAccountStatus() == 1){
                account_logout_delete_adapter_string[1] = getString(R.string.logout);
            } else {
                account_logout_delete_adapter_string[1] = getString(R.string.login);
            }
            boolean isAllowToChangePassword = false;
            SchoolFlagSQLiteHandler schoolFlagSQLiteHandler = new SchoolFlagSQLiteHandler(applicationContext);
            String allowToChangePassword = schoolFlagSQLiteHandler.getFlagValue(currentAccount.getSchoolCode(), "AllowToChangePassword");
            // A flag value that is not an integer string throws NumberFormatException here; a
            // missing flag counts as not allowed.
            if(allowToChangePassword != null && Integer.parseInt(allowToChangePassword) == 1 && currentAccount.getAccountStatus() == 1){
                account_logout_delete_adapter_string[2] = getString(R.string.change_password);
                account_logout_delete_adapter_string[3] = getString(R.string.delete);
                isAllowToChangePassword = true;
            } else {
                account_logout_delete_adapter_string[2] = getString(R.string.delete);
                account_logout_delete_adapter_string[3] = "";
            }
            MyDropDownViewAdapter account_logout_delete_adapter = new MyDropDownViewAdapter(
                    applicationContext, android.R.layout.simple_spinner_item,
                    account_logout_delete_adapter_string);
            s_logout_delete_edit.setAdapter(account_logout_delete_adapter);
            s_logout_delete_edit.setOnItemSelectedListener(GetMyItemSelectedListener(
                    currentAccount.getAccountStatus(), currentAccount, s_logout_delete_edit,
                    isAllowToChangePassword));
        }

        /**
         * Spinner adapter that shows the closed spinner in white 16sp text. In the drop-down it
         * hides the placeholder slot and any empty slot by returning zero-height views that are
         * gone.
         */
        private class MyDropDownViewAdapter extends ArrayAdapter<String> {
            private String[] dropDownList;

            public MyDropDownViewAdapter(Context context, int resource, String[] objects) {
                super(context, resource, objects);
                dropDownList = objects;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // 设置显示的文字大小和颜色
                ((TextView) v).setTextSize(16);
                ((TextView) v).setTextColor(getResources().getColorStateList(R.color.white));
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // 下啦列表隐藏第一项
                View v = super.getDropDownView(position, convertView, parent);
                // Returning a new gone view of height 0 for slot 0 keeps the placeholder out of
                // the open list while it remains the selected value.
                if (position == 0) {
                    TextView dummyTextView = new TextView(getContext());
                    dummyTextView.setVisibility(View.GONE);
                    dummyTextView.setHeight(0);
                    return dummyTextView;
                } else {
                    // 设置文字颜色
                    v = super.getDropDownView(position, null, parent);
                    ((TextView) v).setTextColor(getResources().getColor(R.color.white));
                    ((TextView) v).setGravity(Gravity.CENTER);
                    ((TextView) v).setTextSize(16);
                    ((TextView) v).setPadding(0, GlobalFunction.convertDpToPx(10, getContext())
                            , 0, GlobalFunction.convertDpToPx(10, getContext()));
                    ((TextView) v).setBackgroundColor(getResources().getColor(R.color.white));
                    // Slot 1, login or logout, is shown in gray.
                    if (position == 1) {
                        ((TextView) v).setTextColor(getResources().getColor(R.color.gray));
                    }
                    if (position == 2) {
                        // An empty slot 3 means the array came from the branch without password
                        // change, so slot 2 is delete and is shown in red. Otherwise slot 2 is
                        // change password in yellow, with multi-line text when the language is
                        // English.
                        if (dropDownList.length == 4 && dropDownList[3].equals("")) {
                            //delete option
                            ((TextView) v).setTextColor(getResources().getColor(R.color.red));
                        } else {
                            //change password option
                            ((TextView) v).setTextColor(getResources().getColor(R.color.yellow));
                            if (GlobalFunction.getLanguage().equals("en")) {
                                ((TextView) v).setTextSize(GlobalFunction.convertDpToPx(6, getContext()));
                                ((TextView) v).setSingleLine(false);
                                ((TextView) v).setEllipsize(TextUtils.TruncateAt.END);
                            }
                        }

                    } else if (position == 3) {
                        // A filled slot 3 is delete; an empty slot 3 is hidden in the same way as
                        // slot 0.
                        if (!dropDownList[3].equals("")) {
                            //delete option
                            ((TextView) v).setTextColor(getResources().getColor(R.color.absent_color));
                        } else {
                            //hide the empty item
                            TextView dummyTextView = new TextView(getContext());
                            dummyTextView.setVisibility(View.GONE);
                            dummyTextView.setHeight(0);
                            return dummyTextView;
                        }
                    }
                    return v;
                }
            }
        }

        /**
         * Maps a chosen slot to an action using the status and password flag captured when the
         * menu was built. Slot 1 logs out for status 1 and logs in otherwise. Slot 2 changes the
         * password when that is allowed. Slot 2 without that permission, or slot 3, deletes the
         * account.
         */
        private AdapterView.OnItemSelectedListener GetMyItemSelectedListener(final int inputAccountStatus, final AccountInfo inputAccountInfo,
                                                                             final Spinner input_s_logout_delete_edit, final boolean isAccountCanEditPassword) {

            final int currentAccountStatus = inputAccountStatus;
            final AccountInfo currentAccountInfo = inputAccountInfo;
            final Spinner s_logout_delete_edit = input_s_logout_delete_edit;
            final boolean currentAccountCanEditPassword = isAccountCanEditPassword;
            AdapterView.OnItemSelectedListener myItemSelectedListener = new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    GlobalFunction.showLog("i", "GetMyItemSelectedListener", " option" + position + "  accountid"
                            + currentAccountInfo.getAppAccountID() + " status" + currentAccountStatus);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    //option 1
                    if (position == 1) {
                        //logout in here
                        if (currentAccountStatus == 1) {

                            accountLogout(alertDialogBuilder, currentAccountInfo);
                        } else {
                            //login in here
                            accountLogin(currentAccountInfo);
                        }
                    }
                    //option 2
                    else if (position == 2 && currentAccountCanEditPassword) {
                        GlobalFunction.showLog("i", "OnItemSelectedListener", "edit option");
                        accountChangePassword(currentAccountInfo);
                    }
                    //option 3
                    else if ((position == 2 && !currentAccountCanEditPassword) || position == 3) {
                        //delete in here
                        accountDelete(alertDialogBuilder, currentAccountInfo);
                    }
                    // Position 0 matches no branch, so the placeholder selection does nothing.
                    // Resetting to 0 after every choice lets the same option be chosen again,
                    // because the spinner reports only a change of selection.
                    s_logout_delete_edit.setSelection(0);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    GlobalFunction.showLog("i", ACCOUNTSTAG, "Nothing Selected");
                }

            };
            return myItemSelectedListener;
        }

    }

    /**
     * Asks for confirmation. Confirming stores status 6 locally and rebuilds the page; cancelling
     * closes the dialog without any change.
     */
    private void accountLogout(AlertDialog.Builder alertDialogBuilder, final AccountInfo currentAccountInfo) {
        alertDialogBuilder.setTitle(R.string.alert_logout_title);

        // set dialog message
        alertDialogBuilder
                .setMessage(R.string.alert_logout_message)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                updateAccountStatusInServerAndDB(
                                        currentAccountInfo.getAppAccountID(), 6);
                            }
                        }).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Opens LoginActivity with the editAccount marker and this account's ID, the same extras that
     * reEditAccountAppOnClickListener sends.
     */
    private void accountLogin(final AccountInfo currentAccountInfo) {
        GlobalFunction.showLog("i", "GetMyItemSelectedListener", "login option");
        Intent intent = new Intent(applicationContext, LoginActivity.class);
        intent.putExtra(ACCOUNT_HANDLE_INFO, EDITACCOUNT);
        intent.putExtra(APPACCOUNTIDTAG, currentAccountInfo.getAppAccountID());
        startActivity(intent);
        ((Activity) instance).overridePendingTransition(R.anim.left_to_right_in,
                R.anim.left_to_right_out);
    }

    /**
     * Asks for confirmation. Confirming sends the delete request through
     * updateAccountStatusInServerAndDB with status 5, and the local status changes only if the
     * server reports success.
     */
    private void accountDelete(AlertDialog.Builder alertDialogBuilder, final AccountInfo currentAccountInfo) {
        //delete in here
        alertDialogBuilder.setTitle(R.string.alert_delete_title);

        // set dialog message
        alertDialogBuilder
                .setMessage(R.string.alert_message)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                updateAccountStatusInServerAndDB(currentAccountInfo.getAppAccountID(), 5);

                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Opens AccountChangePasswordActivity with the same extras that accountLogin uses.
     */
    private void accountChangePassword(final AccountInfo currentAccountInfo) {
        GlobalFunction.showLog("i", "GetMyItemSelectedListener", "login option");
        Intent intent = new Intent(applicationContext, AccountChangePasswordActivity.class);
        intent.putExtra(ACCOUNT_HANDLE_INFO, EDITACCOUNT);
        intent.putExtra(APPACCOUNTIDTAG, currentAccountInfo.getAppAccountID());
        startActivity(intent);
    }

    /**
     * Handles the two status changes this page makes. Status 6 is written to the database and the
     * page is rebuilt at once. Status 5 first posts an encrypted delete request to the account's
     * school and writes the status only on a success reply. Any other status does nothing.
     */
    private void updateAccountStatusInServerAndDB(final int inputCurrentAccountID,
                                                  final int inputAccountInfoStatus) {
        final int currentAccountID = inputCurrentAccountID;
        final int changedAccountStatus = inputAccountInfoStatus;
        if (changedAccountStatus == 6) {
            // logout only changes the local status
            myAccountSQLiteHandler.updateAccountStatusByID(currentAccountID, changedAccountStatus);
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.fl_account_fragment_container,
                            new AccountFragment()).commit();

        } else if (changedAccountStatus == 5) {
            // Same value as the url field.
            final String url = "eclassappapi/index.php";
            String sessionID = MyApplication.getSessionId(currentAccountID,
                    getActivity());
            String LoginUser = myAccountSQLiteHandler.getAccountInfo(
                    currentAccountID).getUserName();
            // A missing registration ID or push client ID is sent as an empty string.
            String deviceID = sharedPreferences_sessionID.getString(
                    PROPERTY_REG_ID, "");
            String geTuiClientID = sharedPreferences_sessionID.getString(
                    "geTuiClientId", "");
            final String currentSchoolCode = myAccountSQLiteHandler.getAccountInfo(
                    currentAccountID).getSchoolCode();
            JSONObject deleteJsonRequest = null;

            School currentSchool = myAccountSQLiteHandler.getSchoolBySchoolCode(currentSchoolCode);

            String DeleteRequestUrl = currentSchool.getIntranetURL() + url;

            try {
                deleteJsonRequest = myJsonWriterHandler.writeDeleteRequestJson(
                        sessionID, LoginUser, deviceID, geTuiClientID);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            JSONObject encryptDeleteJsonRequest = aesHandler
                    .EncodeInfo(deleteJsonRequest.toString());
            // With no method argument, Volley's JsonObjectRequest uses POST when a body is given
            // and GET when the body is null.
            JsonObjectRequest deleteAccountRequest = new JsonObjectRequest(
                    DeleteRequestUrl, encryptDeleteJsonRequest,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(
                                JSONObject encryptedChangeServerStatusResponse) {

                            JSONObject changeServerStatusResponse = new JSONObject();
                            changeServerStatusResponse = aesHandler
                                    .DecodeInfo(encryptedChangeServerStatusResponse);
                            GlobalFunction.showLog("i", "CHANGESERVICESTATUS",
                                    changeServerStatusResponse.toString());
                            // Starts as an empty string, so a reply without Result.DeleteSuccess
                            // fails the comparison with '1' and shows the delete-failed toast.
                            String successID = new String();
                            try {
                                successID = changeServerStatusResponse.getJSONObject(
                                        "Result").getString("DeleteSuccess");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (successID.equals(DELETEREQUESTSUCCESS)) {
                                GlobalFunction.showLog("i", "CHANGESERVICESTATUS",
                                        "DELETE THE LOCAL SIDE");
                                myAccountSQLiteHandler
                                        .updateAccountStatusByID(currentAccountID,
                                                changedAccountStatus);

                                // After a successful delete, sets the account's device
                                // registration status for this school to 0.
                                myPushMessageSQLiteHandler.setDeviceRegStatus(currentAccountID,
                                        currentSchoolCode, 0);
                                // commitAllowingStateLoss lets the replacement run even when the
                                // reply arrives after the activity has saved its state, where a
                                // plain commit would throw.
                                fragmentManager
                                        .beginTransaction()
                                        .replace(R.id.fl_account_fragment_container,
                                                new AccountFragment()).commitAllowingStateLoss();
                            } else {
                                Toast wrong_input_toast = Toast.makeText(applicationContext,
                                        applicationContext.getResources().getString(R.string.delete_fail), Toast.LENGTH_LONG);
                                wrong_input_toast.show();
                            }

                        }
                    }, new Response.ErrorListener() {

                // Network errors and timeouts, once the retries are used up, leave the local
                // account unchanged and show the same toast as a refused delete.
                @Override
                public void onErrorResponse(VolleyError errorResponse) {

                    GlobalFunction.showLog("i", "CHANGESERVICESTATUS", "errorResponse" + errorResponse.toString());
                    Toast wrong_input_toast = Toast.makeText(applicationContext,
                            applicationContext.getResources().getString(R.string.delete_fail), Toast.LENGTH_LONG);
                    wrong_input_toast.show();

                }
            });
            int socketTimeout = 20000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            deleteAccountRequest.setRetryPolicy(policy);
            myRequestQueue.add(deleteAccountRequest);
        }

    }

}
