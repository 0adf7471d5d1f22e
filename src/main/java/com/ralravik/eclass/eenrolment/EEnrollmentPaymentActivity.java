/*
 * Hosts the payment step of enrolment by copying the launch extras into the arguments of a
 * PaymentOptionsFragment placed in fl_main_container. Whenever the user leaves through back or the
 * toolbar home button, it finishes with result code 1001 and success and cancel extras. Back first
 * unwinds any fragment back stack before finishing.
 */
package com.ralravik.eclass.eenrolment;

import app.payment.PaymentOptionsFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralravik.eclass.R;

import app.ui.ActivityHelper;

public class EEnrollmentPaymentActivity extends AppCompatActivity {

    @Override
    public final void onBackPressed() {
        // The first fragment is added without addToBackStack, so with only that fragment the count
        // is zero and back finishes with the cancel result instead of popping.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finishWithResult();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setUp(this);
        setContentView(R.layout.activity_eenrollment_payment);
        ActivityHelper.applyStyle(this);

        Bundle extras = getIntent().getExtras();
        // With no extras no fragment is added and the container stays empty. Missing int extras
        // read as 0, and the two defaults below match the values the enrolment screen itself
        // passes.
        if (extras != null) {
            int appAccountID = extras.getInt("AppAccountID");
            int appStudentID = extras.getInt("AppStudentID");
            String fromModuleTag = extras.getString("FromModuleTag", "EEnrolmentFragment");
            int moduleTag = extras.getInt("moduleTag", 28);
            String studentID = extras.getString("StudentID");
            String enrolEventID = extras.getString("EnrolEventID");

            Fragment paymentFragment = new PaymentOptionsFragment();
            Bundle args = new Bundle();
            args.putInt("AppAccountID", appAccountID);
            args.putInt("AppStudentID", appStudentID);
            args.putString("FromModuleTag", fromModuleTag);
            args.putInt("moduleTag", moduleTag);
            args.putString("StudentID", studentID);
            args.putString("EnrolEventID", enrolEventID);
            paymentFragment.setArguments(args);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // The tag lets this fragment be found again through the FragmentManager.
            fragmentTransaction.add(R.id.fl_main_container, paymentFragment, "EPaymentV2Fragment");
            fragmentTransaction.commit();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button finishes at once and skips any back stack entries that back
        // would pop first.
        if (item.getItemId() == android.R.id.home) {
            finishWithResult();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The enrolment screen accepts this result only for code 1001 with data present. It passes the
     * two extras into its page script, which gives backtolist('',1).
     */
    public final void finishWithResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("success", "''");
        resultIntent.putExtra("cancel", "1");
        setResult(1001, resultIntent);
        finish();
    }
}
