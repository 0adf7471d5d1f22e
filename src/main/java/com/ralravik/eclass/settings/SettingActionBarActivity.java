/*
 * Settings screen built around a SettingsFragment. onCreate reads the account id from the
 * launching intent, sets up the action bar and styling, and registers the close-application
 * receiver that onDestroy removes. Each onResume registers the preference listener and replaces
 * the content with a new SettingsFragment. That fragment is filled with the account id, the
 * application and freshly loaded account and parent records, and onPause removes the listener. A
 * change to the language preference pops up a restart notice worded in the newly chosen language.
 */
package com.ralravik.eclass.settings;

import app.background.DialogClickListener;

import app.util.ActionReceiver;

import app.holder.NotificationHelper;

import preference.SettingsFragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import app.core.EClassDatabase;

import app.ui.ActivityHelper;

import app.model2.AppUtils;

import app.dialog.CancelClickListener;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingActionBarActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    public SharedPreferences preferences;
    public MyApplication application;
    public int accountId;
    public ActionReceiver closeReceiver;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setUp(this);
        int version = Build.VERSION.SDK_INT;
        setTaskDescription(AppUtils.buildTaskDescription());

        application = (MyApplication) getApplicationContext();
        // getExtras() must be non-null. The id is stored in a field because onResume uses it to
        // build each fragment.
        accountId = getIntent().getExtras().getInt("AppAccountID");

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.settings);

        ActivityHelper.setUp(this);
        ActivityHelper.applyStyle(this);

        // The receiver is built with code 4, while the about and preference-activity screens use 3
        // and 5.
        closeReceiver = new ActionReceiver(this, 4);
        IntentFilter filter = new IntentFilter("com.ralravik.eclass.CloseApplication");
        if (version >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            NotificationHelper.registerSettingBarReceiver(this, closeReceiver, filter);
        } else {
            registerReceiver(closeReceiver, filter);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Only the language key triggers the dialog, and changes to any other key are ignored
        // here.
        if (key.equals("pref_key_language_settings")) {
            String lang = preferences.getString(key, "zh");
            // The Chinese strings are the default, so a value matching none of the branches below,
            // such as fr, still gets the Chinese dialog.
            int title = R.string.attention_zh;
            int message = R.string.change_lang_require_restart_zh;
            int confirm = R.string.confirm_zh;
            int cancel = R.string.cancel_zh;

            // Comparisons are on exact strings: zh and zh-TW both take the Chinese strings set
            // above, and zh_CN selects its own set.
            if (lang.equals("zh") || lang.equals("zh-TW")) {
                confirm = R.string.confirm_zh;
                cancel = R.string.cancel_zh;
                title = R.string.attention_zh;
                message = R.string.change_lang_require_restart_zh;
            } else if (lang.equals("en")) {
                confirm = R.string.confirm_en;
                cancel = R.string.cancel_en;
                title = R.string.attention_en;
                message = R.string.change_lang_require_restart_en;
            } else if (lang.equals("zh_CN")) {
                confirm = R.string.confirm_zh_cn;
                cancel = R.string.cancel_zh_cn;
                title = R.string.attention_zh_cn;
                message = R.string.change_lang_require_restart_zh_cn;
            }

            // Resource ids are picked per language rather than resolved through the current
            // locale, so the notice appears in the language just selected, before any restart.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The confirm and cancel listeners are built with code 8, where SettingActivity uses
            // 9.
            builder.setTitle(title).setMessage(message)
                    .setPositiveButton(confirm, new DialogClickListener(this, 8))
                    .setNegativeButton(cancel, new CancelClickListener(8));
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The listener is active only between onResume and onPause, so a language change made
        // while this screen is not in front shows no dialog here.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        preferences.registerOnSharedPreferenceChangeListener(this);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        int accountId = this.accountId;
        MyApplication application = this.application;

        SettingsFragment fragment = new SettingsFragment();
        // The fragment's fields are set directly before the transaction commits, so they are in
        // place before the fragment attaches.
        fragment.accountId = accountId;
        fragment.application = application;
        EClassDatabase accountStore = new EClassDatabase(application);
        // Account and parent records are loaded again on each resume through a new EClassDatabase.
        fragment.accountInfo = accountStore.getAccount(accountId);
        fragment.parentInfo = accountStore.getParentByAccount(accountId);

        transaction.replace(android.R.id.content, fragment).commit();
    }
}
