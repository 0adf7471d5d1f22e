/*
 * Shows the about screen for the app. onCreate sets up the action bar with an up arrow, applies
 * the shared activity styling and registers a receiver for the close-application broadcast, which
 * onDestroy unregisters. Each onResume registers the activity as a listener on the default shared
 * preferences and swaps a new AboutFragment into the content area, and onPause removes the
 * listener. Back and up both go through onBackPressed, so either one plays the left-to-right exit
 * animation.
 */
package com.ralravik.eclass.settings;

import app.model2.AppUtils;

import app.holder.NotificationHelper;

import preference.AboutFragment;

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

import app.util.ActionReceiver;

import app.ui.ActivityHelper;

public class AboutEClassBarActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    public SharedPreferences preferences;
    public ActionReceiver closeReceiver;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setUp(this);
        int version = Build.VERSION.SDK_INT;
        setTaskDescription(AppUtils.buildTaskDescription());

        MyApplication application = (MyApplication) getApplicationContext();
        // The launching intent must carry extras, because getExtras() returns null when it has
        // none and the getInt call would then throw.
        int accountId = getIntent().getExtras().getInt("AppAccountID");

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.about_eClass);

        ActivityHelper.setUp(this);
        ActivityHelper.applyStyle(this);

        closeReceiver = new ActionReceiver(this, 3);
        IntentFilter filter = new IntentFilter("com.ralravik.eclass.CloseApplication");
        // From API 34 on, registration goes through NotificationHelper, and older versions use the
        // plain registerReceiver call.
        if (version >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            NotificationHelper.registerAboutReceiver(this, closeReceiver, filter);
        } else {
            registerReceiver(closeReceiver, filter);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Both branches in onCreate register closeReceiver, so unregistering it here balances
        // either path.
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
    }

    @Override
    public final void onPause() {
        super.onPause();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        preferences.registerOnSharedPreferenceChangeListener(this);
        // replace is used rather than add, so a fresh AboutFragment takes the place of the one
        // from the previous resume instead of stacking on it.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new AboutFragment()).commit();
    }
}
