/*
 * Hosts AddRecordFragment in container_layout for a given account, student and leave date,
 * rebuilding its arguments from the launching intent's extras under the same keys. Back navigation
 * is paired with a cancelled result code.
 */
package com.ralravik.eclass.rensatec;

import androidx.fragment.app.FragmentTransaction;
import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import app.rensatec.AddRecordFragment;

import app.ui.ActivityHelper;

import app.model2.AppUtils;

public class RensaTecAddRecordActivity extends AppCompatActivity {

    /**
     * Filled from extras in onCreate; with no extras the ints stay 0, the string null and the flag
     * false.
     */
    public int appAccountId;
    public int appStudentId;
    public String leaveDateString;
    public int eClassLeaveId;
    public boolean fromPushMessage;

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setUp(this);
        setContentView(R.layout.activity_rensatec_add_record);
        ActivityHelper.applyStyle(this);

        MyApplication application = (MyApplication) getApplicationContext();

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            appAccountId = bundle.getInt("AppAccountID");
            appStudentId = bundle.getInt("AppStudentID");
            leaveDateString = bundle.getString("LeaveDateString");
            // A missing EClassLeaveID key reads as -1, but with no extras at all the field keeps
            // its default 0, so either value can reach the fragment.
            eClassLeaveId = bundle.getInt("EClassLeaveID", -1);
            fromPushMessage = bundle.getBoolean("fromPushMessage", false);
        }

        setTaskDescription(AppUtils.buildTaskDescription());

        AddRecordFragment frag = new AddRecordFragment();

        Bundle args = new Bundle();
        args.putInt("AppAccountID", appAccountId);
        args.putInt("AppStudentID", appStudentId);
        args.putString("LeaveDateString", leaveDateString);
        args.putInt("EClassLeaveID", eClassLeaveId);
        args.putBoolean("fromPushMessage", fromPushMessage);
        // All five keys are put, with values already defaulted, so the fragment never meets a
        // missing key.
        frag.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The tag lets this fragment be found again with
        // findFragmentByTag("RensaTecAddRecordFragment").
        transaction.replace(R.id.container_layout, frag, "RensaTecAddRecordFragment");
        transaction.commit();
    }
}
