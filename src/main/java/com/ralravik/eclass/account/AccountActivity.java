/*
 * Hosts the account screen. onCreate applies shared styling, places an AccountFragment in the
 * container, titles the action bar and registers a broadcast receiver for the close-application
 * action. The receiver is registered in onCreate and unregistered in onDestroy, so those two calls
 * must stay paired. The options menu has an add-account item that opens LoginActivity with an
 * extra marking that flow.
 */
package com.ralravik.eclass.account;

import app.util.ActionReceiver;

import app.holder.NotificationHelper;

import app.account.AccountFragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.login.LoginActivity;

import app.ui.ActivityHelper;

import app.model2.AppUtils;

import audio.AudioManagerHolder;

public class AccountActivity extends AppCompatActivity {

    public String title;
    public ActionReceiver closeReceiver;
    public MyApplication app;
    public ActionBar actionBar;
    public AccountFragment fragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // setUp runs before setContentView and applyStyle runs after it. The styling may depend on
        // the inflated content, so keep this order.
        ActivityHelper.setUp(this);
        setContentView(com.ralravik.eclass.R.layout.activity_account);
        ActivityHelper.applyStyle(this);

        setTaskDescription(AppUtils.buildTaskDescription());

        app = (MyApplication) getApplicationContext();
        title = getString(com.ralravik.eclass.R.string.my_account);
        // getSupportActionBar returns null when the theme provides no action bar. The calls below
        // assume one exists.
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        fragment = new AccountFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragTransition = fm.beginTransaction();
        // replace removes any fragment already in the container, such as one restored after
        // recreation, before it adds the new AccountFragment.
        fragTransition.replace(com.ralravik.eclass.R.id.fl_account_fragment_container, fragment, null);
        fragTransition.commit();
        actionBar.setTitle(title);

        // Receiver to close activity
        closeReceiver = new ActionReceiver(this, 6);
        IntentFilter closeFilter = new IntentFilter("com.ralravik.eclass.CloseApplication");
        // From API 34 on, the platform requires receivers registered at runtime to declare whether
        // they are exported, and on those versions registration goes through NotificationHelper.
        // Older versions use plain registerReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            NotificationHelper.registerAccountReceiver(this, closeReceiver, closeFilter);
        } else {
            registerReceiver(closeReceiver, closeFilter);
        }

        // Initialised with the application context, which is not tied to this activity's lifetime.
        AudioManagerHolder.init(app);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.ralravik.eclass.R.menu.account_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this relies on onCreate having registered closeReceiver.
        super.onDestroy();
        // Unregister ActionReceiver
        this.unregisterReceiver(closeReceiver);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case com.ralravik.eclass.R.id.add_account:
                Intent backToLogin = new Intent(AccountActivity.this, LoginActivity.class);
                // The extra tells LoginActivity that it was opened to add another account rather
                // than for a normal login.
                backToLogin.putExtra("Account_handle_info", "addAccount");
                startActivity(backToLogin);
                overridePendingTransition(com.ralravik.eclass.R.anim.left_to_right_in, com.ralravik.eclass.R.anim.left_to_right_out);
                return true;
        }
        // Every other item, including home, is left to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();

    }
}
