/*
 * Hosts AgreementPagerFragment in container_layout, passing it the account, student, leave date
 * and leave id from the launching intent. The activity also closes itself when a result for
 * request code 1 comes back.
 */
package com.ralravik.eclass.rensatec;

import androidx.fragment.app.FragmentTransaction;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import app.rensatec.AgreementPagerFragment;

import app.ui.ActivityHelper;

import app.model2.AppUtils;

public class RensaTecAgreementActivity extends AppCompatActivity {

    /**
     * Set from extras in onCreate; without extras the ints are 0 and the date string null.
     */
    public int appAccountId;
    public int appStudentId;
    public String leaveDateString;
    public int eClassLeaveId;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 finishes this screen whether the result is RESULT_OK or anything else,
        // since both branches call finish(); any other request code leaves the screen open.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setUp(this);
        setContentView(R.layout.activity_rensatec_agreement);
        ActivityHelper.applyStyle(this);

        MyApplication application = (MyApplication) getApplicationContext();

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            appAccountId = bundle.getInt("AppAccountID");
            appStudentId = bundle.getInt("AppStudentID");
            leaveDateString = bundle.getString("LeaveDateString");
            // -1 marks a missing EClassLeaveID key; if the intent has no extras at all the value
            // stays 0 instead.
            eClassLeaveId = bundle.getInt("EClassLeaveID", -1);
        }

        setTaskDescription(AppUtils.buildTaskDescription());

        AgreementPagerFragment frag = new AgreementPagerFragment();

        Bundle args = new Bundle();
        args.putInt("AppAccountID", appAccountId);
        args.putInt("AppStudentID", appStudentId);
        args.putString("LeaveDateString", leaveDateString);
        args.putInt("EClassLeaveID", eClassLeaveId);
        // Every key is put even when unset, so the fragment always finds all four.
        frag.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The tag lets this fragment be found again with
        // findFragmentByTag("RensaTecAgreementFragment").
        transaction.replace(R.id.container_layout, frag, "RensaTecAgreementFragment");
        transaction.commit();
    }
}
