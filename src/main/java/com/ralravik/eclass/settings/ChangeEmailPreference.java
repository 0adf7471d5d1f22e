/*
 * Dialog preference that lets the user enter a new email address. Only the (Context, AttributeSet)
 * constructor, the one used when the preference is inflated from XML, loads state: the stored
 * account id, the request and data helpers, the account, parent and school records and the session
 * id. That constructor also sets the dialog layout. The other constructors leave those fields
 * null, and onCreateDialogView reads userRecord, so the dialog depends on the state that
 * constructor loads. The layout's own cancel and confirm buttons and a text watcher are wired in
 * onCreateDialogView, while showDialog hides the stock AlertDialog buttons.
 */
package com.ralravik.eclass.settings;

import preference.ButtonClickListener;

import app.model.LocalizedOption;
import app.model.SchoolInfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import app.data.AppDataHelper;

import app.request.EClassRequestBuilder;

import app.core.EClassDatabase;

import app.model.AccountInfo;

import dialog.DialogTextWatcher;

public class ChangeEmailPreference extends DialogPreference {

    public String sessionKey;

    public EClassRequestBuilder helper;
    public AppDataHelper apiClient;

    public SchoolInfo serverRecord;
    public LocalizedOption userRecord;

    public EClassDatabase accountStore;
    public MyApplication application;

    public EditText emailInput;
    public Button confirmButton;
    public static final int DEFAULT_ID = 0;

    public ChangeEmailPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public ChangeEmailPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChangeEmailPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // The account id comes from the app-private MyPrefsFile store and falls back to 0 when
        // none was saved.
        int accountId = sharedPreferences.getInt("AppAccountID", 0);

        this.application = (MyApplication) getContext().getApplicationContext();
        this.helper = new EClassRequestBuilder();
        this.apiClient = new AppDataHelper(application.getAesKey());

        accountStore = new EClassDatabase(application);
        // getAccount must return a record, because its schoolCode is read on the
        // next lines.
        AccountInfo account = accountStore.getAccount(accountId);
        userRecord = accountStore.getParentByAccount(accountId);
        serverRecord = accountStore.getSchoolByCode(account.schoolCode);
        sessionKey = MyApplication.getSessionId(accountId, application);
        this.setDialogLayoutResource(R.layout.change_email_dialog);
    }

    public ChangeEmailPreference(Context context) {
        super(context);
    }

    @Override
    public final View onCreateDialogView() {
        View view = super.onCreateDialogView();
        emailInput = view.findViewById(R.id.et_user_email);
        // The hint is the detail field of the parent record loaded in the constructor.
        emailInput.setHint(userRecord.detail);
        emailInput.setRawInputType(InputType.TYPE_CLASS_TEXT);

        Button cancelButton = view.findViewById(R.id.bt_cancel);
        confirmButton = view.findViewById(R.id.bt_confirm);

        // Cancel and confirm share the ButtonClickListener type, built with codes 0 and 1, and the
        // text watcher gets code 2. confirmButton is kept in a field, unlike cancelButton.
        cancelButton.setOnClickListener(new ButtonClickListener(this, 0));
        confirmButton.setOnClickListener(new ButtonClickListener(this, 1));
        emailInput.addTextChangedListener(new DialogTextWatcher(this, 2));

        return view;
    }

    @Override
    public final void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // A null title removes the title the preference would otherwise give the dialog, leaving
        // only the custom layout.
        builder.setTitle(null);
    }

    @Override
    public final void showDialog(Bundle state) {
        super.showDialog(state);
        Dialog dialog = getDialog();
        dialog.getWindow().setBackgroundDrawableResource(R.color.white);
        AlertDialog alertDialog = (AlertDialog) dialog;
        // super.showDialog has created and shown the AlertDialog by this point, so getDialog() and
        // both stock buttons exist. Hiding them leaves the layout's own buttons as the only
        // controls.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
    }

    @Override
    public final void onBindView(View view) {
        // Uses the same row layout as CustomPreference, but here the dot is removed with GONE
        // rather than toggled.
        super.onBindView(view);
        ((TextView) view.findViewById(R.id.text_settings_name)).setText(R.string.change_email);
        ((TextView) view.findViewById(R.id.text_settings_dot)).setVisibility(View.GONE);
    }
}
