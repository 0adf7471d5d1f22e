/*
 * Lets a user change their account password. onCreate reads the account id and the mandatory and
 * reminder flags from the intent. It then loads the account, parent and school records from the
 * local database and reads the school's password flags to decide which hint lines to show. The
 * confirm menu item checks the three fields locally. It then locks the form, builds a
 * UserChangePassword JSON request, encrypts it and queues a Volley request to the school's API.
 * The response listener and the error dispatcher both receive this activity. The submitting and
 * mandatory fields control back and home navigation. Static helpers let the callbacks re-enable or
 * clear the form and show dialogs.
 */
package com.ralravik.eclass.account;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import app.background.ClickHandler;

import app.model.AccountInfo;
import app.model.LocalizedOption;
import app.model.SchoolInfo;

import app.dispatch3.SwitchDispatcher;

import app.account.AccountPasswordChangeListener;
import app.account.PasswordDialogClickListener;

import app.ui.ActivityHelper;

import app.dialog.CancelClickListener;

import app.net.ToolbarHelper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralravik.eclass.includes.MyApplication;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;

import app.data.AppDataHelper;

import app.core.EClassDatabase;
import app.core.SurveyDao;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.EClassRequestBuilder;

import app.model2.AppUtils;

public class AccountChangePasswordActivity extends AppCompatActivity {

    /**
     * These views are all looked up in onCreate and are used by the confirm handler and the static
     * helpers.
     */
    public TextView reminderText, forgotPasswordText, lengthNoteText, symbolNoteText, upperLowerNoteText;
    public TextInputLayout currentPswLayout, newPswLayout, retypePswLayout;
    public EditText currentPswEdit, newPswEdit, retypePswEdit;
    public boolean requireUpperLower;
    public boolean requireSymbols;
    public int minPswLength;
    public Menu menu;
    public EClassDatabase dbHelper;
    public ProgressBar progressBar;
    public int appAccountId;
    public MyApplication app;
    public EClassRequestBuilder requestBuilder;
    public AccountInfo accountInfo;
    public LocalizedOption userInfo;
    public SchoolInfo serverInfo;
    public AppDataHelper requestHelper;

    /**
     * Set to true once a request is queued. While it is true and the change is not mandatory, back
     * and home presses do nothing.
     */
    public boolean submitting = false;
    /**
     * mandatory comes from the MANDATORY_PASSWORD_CHANGE extra and remindChange from
     * REMIND_PASSWORD_CHANGE. Both default to false.
     */
    public boolean mandatory = false, remindChange = false;

    @Override
    public final void onBackPressed() {
        // In mandatory mode, back finishes the activity outright, even during a submission.
        // Otherwise back is swallowed while a request is in flight.
        if (mandatory) {
            finish();
        } else {
            if (submitting || mandatory) {

            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setUp(this);
        setContentView(com.ralravik.eclass.R.layout.account_change_password);

        app = (MyApplication) getApplicationContext();
        requestBuilder = new EClassRequestBuilder();
        requestHelper = new AppDataHelper(app.getAesKey());
        setTaskDescription(AppUtils.buildTaskDescription());

        // getExtras must be non-null here. getInt returns 0 when appAccountID is absent.
        Bundle bundle = getIntent().getExtras();
        appAccountId = bundle.getInt("appAccountID");
        mandatory = bundle.getBoolean("MANDATORY_PASSWORD_CHANGE", false);
        remindChange = bundle.getBoolean("REMIND_PASSWORD_CHANGE", false);

        dbHelper = new EClassDatabase(app);
        // The account must exist, because its schoolCode is read on the next line and for each
        // flag below.
        accountInfo = dbHelper.getAccount(appAccountId);
        userInfo = dbHelper.getParentByAccount(appAccountId);
        serverInfo = dbHelper.getSchoolByCode(accountInfo.schoolCode);

        SurveyDao surveyDao = new SurveyDao(app, 1);
        // The RequireComplexPassword flag must be a numeric string, because parseInt throws on
        // null or non-digits. A value of -1 hides the length hint further down.
        minPswLength = Integer.parseInt(surveyDao.getSchoolFlag(accountInfo.schoolCode, "RequireComplexPassword"));
        String requireUpperLowerVar = surveyDao.getSchoolFlag(accountInfo.schoolCode, "EnablePasswordUppercaseLowercase");
        // Only a value of exactly 1 turns the rule on. For example, "0" or a missing flag both
        // leave it false. The symbols flag below follows the same rule.
        if (requireUpperLowerVar != null && Integer.parseInt(requireUpperLowerVar) == 1) requireUpperLower = true;
        else requireUpperLower = false;
        String requireSymbolsVar = surveyDao.getSchoolFlag(accountInfo.schoolCode, "EnablePasswordSymbols");
        if (requireSymbolsVar != null && Integer.parseInt(requireSymbolsVar) == 1) requireSymbols = true;
        else requireSymbols = false;

        AppBarLayout appBarLayout = findViewById(com.ralravik.eclass.R.id.general_app_bar);
        Toolbar toolbar = findViewById(com.ralravik.eclass.R.id.toolbar);
        toolbar.setTitle(getString(com.ralravik.eclass.R.string.change_password));
        setSupportActionBar(toolbar);
        // set up actionbar
        ActivityHelper.setupAppBar(this, appBarLayout);
        ActionBar actionBar = getSupportActionBar();
        // Both branches show the up button. Only the non-mandatory branch swaps in the white back
        // arrow; mandatory mode keeps the theme's default indicator.
        if (!mandatory) {
            actionBar.setHomeAsUpIndicator(com.ralravik.eclass.R.drawable
                    .ic_arrow_back_white_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        reminderText = findViewById(com.ralravik.eclass.R.id.tv_change_pw_reminder);
        currentPswLayout = findViewById(com.ralravik.eclass.R.id.til_changepsw_currentpsw);
        currentPswEdit = findViewById(com.ralravik.eclass.R.id.et_changepsw_currentpsw);
        newPswLayout = findViewById(com.ralravik.eclass.R.id.til_changepsw_newpsw);
        newPswEdit = findViewById(com.ralravik.eclass.R.id.et_changepsw_newpsw);
        retypePswLayout = findViewById(com.ralravik.eclass.R.id.til_changepsw_retypepsw);
        retypePswEdit = findViewById(com.ralravik.eclass.R.id.et_changepsw_retypepsw);
        lengthNoteText = findViewById(com.ralravik.eclass.R.id.tv_password_limit_lenght_notification);
        symbolNoteText = findViewById(com.ralravik.eclass.R.id.tv_password_must_contain_symbol);
        upperLowerNoteText = findViewById(com.ralravik.eclass.R.id.tv_password_must_upper_lower_case);
        progressBar = findViewById(com.ralravik.eclass.R.id.pb_change_password);
        progressBar.setVisibility(View.GONE);
        // bringToFront moves the bar to the end of its parent's drawing order, so it draws above
        // the fields while visible.
        progressBar.bringToFront();

        upperLowerNoteText.setText("# " + getString(com.ralravik.eclass.R.string
                .psw_must_include_both_case));
        symbolNoteText.setText("# " + getString(com.ralravik.eclass.R.string.psw_must_contain_sym));

        // Example: with a minimum of 8, the note reads as the first string, then "8", then the
        // second string.
        if (minPswLength == -1) {
            lengthNoteText.setVisibility(View.GONE);
        } else {
            lengthNoteText.setVisibility(View.VISIBLE);
            lengthNoteText.setText(getString(com.ralravik.eclass.R.string.atLeast_for_character_lenght_note)
                    + minPswLength + getString(com.ralravik.eclass.R.string.character_lenght_note));
        }
        // The reminder key depends on the app language: "en" picks the En variant, and any other
        // language keeps the Ch variant. The stored value is looked up per school code and user
        // id. A null or empty result leaves reminderText untouched.
        if (mandatory || remindChange) {
            String reminderTextKey = "ChangePasswordReminderCh";
            if (AppUtils.getAppLanguage().equals("en")) {
                reminderTextKey = "ChangePasswordReminderEn";
            }
            String reminderTextContent = AppUtils.getStoredValue(app, reminderTextKey, serverInfo.schoolCode,
                    userInfo.id);
            if (reminderTextContent != null && !reminderTextContent.isEmpty()) {
                reminderText.setVisibility(View.VISIBLE);
                reminderText.setText(reminderTextContent);
            }
        }
        if (requireSymbols) {
            symbolNoteText.setVisibility(View.VISIBLE);

        } else {
            symbolNoteText.setVisibility(View.GONE);
        }
        if (requireUpperLower) {
            upperLowerNoteText.setVisibility(View.VISIBLE);
        } else {
            upperLowerNoteText.setVisibility(View.GONE);
        }
//Forget password
        forgotPasswordText = findViewById(com.ralravik.eclass.R.id.tv_forgot_password);
        SharedPreferences sharedPreferences = app.getSharedPreferences("MyPrefsFile",
                MODE_PRIVATE);
        // The key is the school code followed by "_hideForgetPassword" and defaults to "0". The
        // forgot-password link appears only in the mandatory or reminder flow and only when the
        // value is exactly "0".
        String hideForgetPassword = sharedPreferences.getString(serverInfo.schoolCode +
                "_hideForgetPassword", "0");
        if (mandatory || remindChange) {
            if (hideForgetPassword.equals("0")) {
                forgotPasswordText.setVisibility(View.VISIBLE);
                forgotPasswordText.setOnClickListener(new ClickHandler(this, 10));
            } else {
                forgotPasswordText.setVisibility(View.GONE);
            }
        } else {
            forgotPasswordText.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.ralravik.eclass.R.menu.menu, menu);
        // The menu is kept because the confirm branch, enableInputs and resetInputs look up
        // item_confirm through it. All of them need onCreateOptionsMenu to have run first.
        this.menu = menu;
        menu.setGroupVisible(com.ralravik.eclass.R.id.group_confirm, true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // During a non-mandatory submission the home press is ignored, but the keyboard
                // below is still hidden.
                if (submitting && !mandatory) {
                    // Ignore user input
                } else {
                    finish();
                }

                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return true;
            case com.ralravik.eclass.R.id.item_confirm:
                // The progress bar is shown before validation and hidden again in the else branch
                // if any check fails.
                progressBar.setVisibility(View.VISIBLE);
                boolean currentPswCorrect = true;
                boolean newPswCorrect = true;
                boolean reInputPswCorrect = true;

                String currentPsw = currentPswEdit.getText()
                        .toString();
                // Each check sets or clears its own error, so errors from an earlier attempt
                // disappear once that field is fixed.
                if (currentPsw.isEmpty()) {
                    currentPswLayout.setError(getString(com.ralravik.eclass.R.string.old_psw_empty));
                    currentPswCorrect = false;
                } else {
                    currentPswLayout.setError(null);
                }

                String newPsw = newPswEdit.getText().toString();

                if (newPsw.isEmpty()) {
                    newPswLayout.setError(getString(com.ralravik.eclass.R.string.psw_empty));
                    newPswCorrect = false;
                } else {
                    newPswLayout.setError(null);
                }

                // The mismatch check comes first, so the username comparison runs only when both
                // fields match. Example: for user "abc", typing "abc" twice gives the
                // same-as-username error. Two empty fields pass this check but fail the
                // new-password check above.
                if (!newPswEdit.getText().toString().equals(retypePswEdit.getText().toString())) {
                    retypePswLayout.setError(getString(com.ralravik.eclass.R.string.reType_PSW_diff));
                    reInputPswCorrect = false;
                } else if (accountInfo.userLogin.equals(newPswEdit.getText().toString())) {
                    // New psw is same as username. Not allow setting.
                    retypePswLayout.setError(getString(com.ralravik.eclass.R.string.invalid_pw_same_as_username));
                    reInputPswCorrect = false;
                } else {
                    retypePswLayout.setError(null);
                }

                if (currentPswCorrect && newPswCorrect && reInputPswCorrect) {
                    // Request to change psw

                    submitting = true;

                    // The confirm icon is dimmed to alpha 130 of 255 and the fields are locked so
                    // nothing can change mid-request. enableInputs and resetInputs restore alpha
                    // 255.
                    MenuItem confirmItem = menu.findItem(com.ralravik.eclass.R.id.item_confirm);
                    confirmItem.setEnabled(false);
                    confirmItem.getIcon().setAlpha(130);
                    currentPswEdit.setEnabled(false);
                    newPswEdit.setEnabled(false);
                    retypePswEdit.setEnabled(false);

                    String method = "UserChangePassword";
                    JSONObject jsonObject = new JSONObject();
                    int userID = userInfo.id;
                    String oldPW = currentPswEdit.getText().toString();
                    String newPW = newPswEdit.getText().toString();
                    String sessionID = MyApplication.getSessionId(appAccountId, getApplicationContext());
                    String parUserLogin = accountInfo.userLogin;
                    // The base object from buildRequest replaces the empty JSONObject created
                    // above. The request is nested under it as eClassRequest, holding Request
                    // (user id, passwords, login, language), SessionID and RequestMethod.
                    jsonObject = ToolbarHelper.buildRequest(requestBuilder);
                    try {
                        JSONObject request = new JSONObject();
                        JSONObject innerJsonObject = new JSONObject();
                        innerJsonObject.put("CurrentUserID", userID);
                        innerJsonObject.put("NewPassword", newPW);
                        innerJsonObject.put("OldPassword", oldPW);
                        innerJsonObject.put("ParUserLogin", parUserLogin);
                        innerJsonObject.put("LangSetting", AppUtils.getAppLanguage());
                        request.put("Request", innerJsonObject);
                        request.put("SessionID", sessionID);
                        request.put("RequestMethod", method);
                        jsonObject.put("eClassRequest", request);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    jsonObject.toString();

                    // The serialised JSON is passed to encryptRequest, and the object it returns
                    // becomes the request body in place of the plain one.
                    jsonObject = requestHelper.encryptRequest(jsonObject.toString());

                    String url = serverInfo.intranetUrl + "eclassappapi/index.php";
                    // Volley's JsonObjectRequest constructor without a method uses POST when the
                    // body is non-null and GET otherwise. Here the body is the encrypted object.
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,
                            jsonObject,
                            new AccountPasswordChangeListener(this), new
                            SwitchDispatcher(this, 4));

                    // Sets a 50000 ms timeout, one retry and a backoff multiplier of 1.0, so the
                    // retry also waits 50 s. That comes to about 100 s before the error dispatcher
                    // runs.
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0F));
                    ToolbarHelper.addToRequestQueue(app, jsonObjectRequest);
                } else {
                    progressBar.setVisibility(View.GONE);
                }

                // The keyboard is hidden after every confirm press, whether validation passed or
                // not.
                view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps negative codes to a message on the new-password field. For example, -5 shows the
     * upper/lower-case rule. Code -3 and any unlisted code return early and leave the current
     * error as it is.
     */
    public final void showPasswordError(int errorCode) {
        String errorMsg = "";
        switch (errorCode) {
            case -1: // Password length less minimum.
                errorMsg = getString(com.ralravik.eclass.R.string.psw_too_short_note);
                break;
            case -2: // invalid characters
                // The message puts the localized strings around a literal list of the characters
                // that are not allowed.
                errorMsg = getString(com.ralravik.eclass.R.string.invalid_character) + "\" ' " + getString(com.ralravik.eclass.R.string.invalid_character_space) + " $ & < > + \\";
                break;
            case -4: // made up by number and letter
                errorMsg = getString(com.ralravik.eclass.R.string.psw_need_letter_number);
                break;
            case -5: // need enable upper/lower case
                errorMsg = getString(com.ralravik.eclass.R.string.psw_must_include_both_case);
                break;
            case -6: // required symbols
                errorMsg = getString(com.ralravik.eclass.R.string.psw_must_contain_sym);
                break;
            default:
                return;
        }
        newPswLayout.setError(errorMsg);
    }

    /**
     * Returns early while finishing, because showing a dialog on a finishing activity can fail to
     * attach its window. A null or empty message falls back to the generic change_PSW_fail text.
     */
    public final void showErrorDialog(String errMsg) {
        if (isFinishing()) return;
        AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
        if (errMsg == null || errMsg.isEmpty()) {
            errMsg = getString(com.ralravik.eclass.R.string.change_PSW_fail);
        }
        builder3.setMessage(errMsg);
        builder3.setPositiveButton(com.ralravik.eclass.R.string.confirm,
                new CancelClickListener(10));
        builder3.create().show();
    }

    /**
     * Static so that callbacks holding the activity can show it. The flag b is passed to the
     * confirm button's listener.
     */
    public static void showMessageDialog(AccountChangePasswordActivity accountChangePasswordActivity, String getString, boolean b) {
        if (accountChangePasswordActivity.isFinishing()) return;
        AlertDialog.Builder dialog = new AlertDialog.Builder(accountChangePasswordActivity);
        dialog.setMessage(getString);
        dialog.setPositiveButton(com.ralravik.eclass.R.string.confirm, new PasswordDialogClickListener(accountChangePasswordActivity, b));
        dialog.create().show();
    }

    /**
     * Re-enables the confirm item and the fields but keeps the typed text. Needs menu to be
     * non-null.
     */
    public static void enableInputs(AccountChangePasswordActivity accountChangePasswordActivity) {
        MenuItem confirmItem = accountChangePasswordActivity.menu.findItem(com.ralravik.eclass.R.id.item_confirm);
        confirmItem.setEnabled(true);
        confirmItem.getIcon().setAlpha(255);
        accountChangePasswordActivity.currentPswEdit.setEnabled(true);
        accountChangePasswordActivity.newPswEdit.setEnabled(true);
        accountChangePasswordActivity.retypePswEdit.setEnabled(true);
    }

    /**
     * Does the same as enableInputs, then clears all three fields and moves focus to the
     * current-password field for a fresh attempt.
     */
    public static void resetInputs(AccountChangePasswordActivity accountChangePasswordActivity) {
        MenuItem confirmItem = accountChangePasswordActivity.menu.findItem(com.ralravik.eclass.R.id.item_confirm);
        confirmItem.setEnabled(true);
        confirmItem.getIcon().setAlpha(255);
        accountChangePasswordActivity.currentPswEdit.setEnabled(true);
        accountChangePasswordActivity.newPswEdit.setEnabled(true);
        accountChangePasswordActivity.retypePswEdit.setEnabled(true);

        accountChangePasswordActivity.currentPswEdit.setText("");
        accountChangePasswordActivity.newPswEdit.setText("");
        accountChangePasswordActivity.retypePswEdit.setText("");
        accountChangePasswordActivity.currentPswEdit.requestFocus();
    }


}
