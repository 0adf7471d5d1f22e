/*
 * Preference-activity version of the settings screen, with its items inflated from
 * R.xml.preferences once in onCreate. Like SettingActionBarActivity, it registers the
 * close-application receiver in onCreate and removes it in onDestroy. It also shows a restart
 * notice in the newly chosen language when the language preference changes. It reads no account
 * id, sets up no action bar and applies no shared styling, and onResume only re-registers the
 * preference listener.
 */
package com.ralravik.eclass.settings;

import app.dialog.CancelClickListener;

import app.background.DialogClickListener;

import app.util.ActionReceiver;

import app.holder.NotificationHelper;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import app.model2.AppUtils;

public class SettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    public SharedPreferences preferences;
    public ActionReceiver closeReceiver;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int version = Build.VERSION.SDK_INT;
        setTaskDescription(AppUtils.buildTaskDescription());
        // Preferences are added once here, and nothing rebuilds them on resume.
        addPreferencesFromResource(R.xml.preferences);

        MyApplication application = (MyApplication) getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Built with code 5, distinct from the codes the other settings screens pass.
        closeReceiver = new ActionReceiver(this, 5);
        IntentFilter filter = new IntentFilter("com.ralravik.eclass.CloseApplication");
        if (version >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // API 34 and later register through NotificationHelper, and earlier versions call
            // registerReceiver directly.
            NotificationHelper.registerSettingsReceiver(this, closeReceiver, filter);
        } else {
            registerReceiver(closeReceiver, filter);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // closeReceiver is registered on both branches of onCreate, so there is a receiver to
        // remove here.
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

        if (key.equals("pref_key_language_settings")) {
            // With no stored value, the language reads as zh, which takes the Chinese branch.
            String lang = preferences.getString(key, "zh");
            int title = R.string.attention_zh;
            int message = R.string.change_lang_require_restart_zh;
            int confirm = R.string.confirm_zh;
            int cancel = R.string.cancel_zh;

            // Any value other than zh, zh-TW, en and zh_CN keeps the Chinese defaults set just
            // above.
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

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The listeners get code 9, and the confirm listener also receives this activity.
            builder.setTitle(title).setMessage(message)
                    .setPositiveButton(confirm, new DialogClickListener(this, 9))
                    .setNegativeButton(cancel, new CancelClickListener(9));
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The listener is registered here and removed in onPause, so the notice appears only for
        // changes made while this screen is in front.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }
}
