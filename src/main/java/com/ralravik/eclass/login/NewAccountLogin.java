/*
 * Stores a first-time account after its server login, then routes the login screen by a status
 * code. insertOrUpdateTables inserts a new account row with type "P" and status 1, reads it back
 * by user name to learn the id the database gave it, and inserts the parent under that id. The
 * returned id is what insertOrUpdateStudentTable receives. Students are added as received, with no
 * matching against stored rows, and LoginActivity.studentCounter collects their count for
 * activityJump, which opens MainActivity for exactly one student and AccountActivity otherwise.
 */
package com.ralravik.eclass.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ralravik.eclass.R;
import com.ralravik.eclass.account.AccountActivity;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;
import com.ralravik.eclass.utils.AccountInfo;
import com.ralravik.eclass.utils.Parent;
import com.ralravik.eclass.utils.Student;

import java.util.ArrayList;

public class NewAccountLogin extends LoginAccount {

    public NewAccountLogin(Context activityContext,
            MyApplication applicationContext) {
        super(activityContext, applicationContext);
    }
    
    @Override
    public int insertOrUpdateTables(AccountInfo inputaccountInfo,
            Parent parent, MyApplication applicationContext) {

        // Only the user name, password and school code are copied from the input; the account type
        // is fixed to "P".
        AccountInfo accountInfo = new AccountInfo(inputaccountInfo.getUserName(),
                inputaccountInfo.getPassword(), "P", inputaccountInfo.getSchoolCode());
        accountInfo.setAccountType("P");
        accountInfo.setAccountStatus(1);
        LoginActivity.myAccountSQLiteHandler.addAccountInfo(accountInfo);
        // Read back by user name because the stored id is assigned on insert; this relies on the
        // user name finding the row just added.
        AccountInfo accountInfo_database = LoginActivity.myAccountSQLiteHandler.getAccountInfo(accountInfo.getUserName());
        int appAccountID = accountInfo_database.getAppAccountID();
        // Sets the id on the caller's Parent object itself before it is inserted.
        parent.setAppAccountID(appAccountID);
        LoginActivity.myAccountSQLiteHandler.addParent(parent);
        return appAccountID;
        
    }
    
    @Override
    public void insertOrUpdateStudentTable(int appAccountID,
            ArrayList<Student> students) {
        int studentListSize = students.size();
            // Adds this account's student count to the total that activityJump compares with 1.
            LoginActivity.studentCounter = LoginActivity.studentCounter + studentListSize;
            // An empty list inserts nothing and only logs; it leaves the total unchanged.
            if(studentListSize > 0){
                LoginActivity.myAccountSQLiteHandler.addStudents(students);
            } else {
                GlobalFunction.showLog("i", "INSERTSTUDENTTEST", "NO STUDENT INSERT STUDENT FAILED");
            }
        }

    @Override
    public void activityJump(Context loginActivityContext, int inputAccountId, int status
            ) {
        
        // The context must be a LoginActivity; the ring dialog is dismissed only if that activity
        // is not finishing.
        if(!((LoginActivity) loginActivityContext).isFinishing()){
            ((LoginActivity) loginActivityContext).dismissRingDialog();
        }
        
        // There is no case 6 here, so status 6 and any other unlisted value do nothing beyond
        // dismissing the dialog.
        switch (status) {
        
        case 1:
            Intent intent_newAccount_login;
            //If there is only one account with only one student, go to MainActivity
            if(LoginActivity.studentCounter == 1){
                GlobalFunction.showLog("i", "ACCOUNTLOGINTAG", "NEWACCOUNT:MainActivity:"
                        +LoginActivity.accountInfoFailedCounter+" "
                        +LoginActivity.accountInfoSuccessCounter
                        );
                // Exactly one student in the total: MainActivity opens with this account's id and
                // its only student's id, skipping AccountActivity.
                intent_newAccount_login = new Intent(loginActivityContext, MainActivity.class);
                //skip AccountActivity
                 Bundle extras = new Bundle();
                 extras.putInt("AppAccountID", inputAccountId);
                 int studentID = LoginActivity.myAccountSQLiteHandler.getOnlyStudentIDByAccountId(inputAccountId);
                 //get AppStudentID from a particular accountID
                 extras.putInt("AppStudentID", studentID);
                 extras.putBoolean("skippedAccountActivity", true);
                 intent_newAccount_login.putExtras(extras);
            } else {
                if(
                        LoginActivity.forInitialization == 0
                ){
                    //DO NOTHING
                }
                intent_newAccount_login = new Intent(loginActivityContext, AccountActivity.class);
            }
            // CLEAR_TOP, then the slide transition and finish() on LoginActivity.instance, leave
            // the login screen off the stack behind the new screen.
            intent_newAccount_login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            loginActivityContext.startActivity(intent_newAccount_login);
            ((Activity) LoginActivity.instance).overridePendingTransition(R.animator.right_to_left_in,
                    R.animator.right_to_left_out);
            ((Activity) LoginActivity.instance).finish();
            break;

        case 2:
            // Failure codes restore the input views and focus, then show a one-line message with
            // newlines removed from the string resource.
            LoginActivity.setViewVisibility();
            LoginActivity.setFocusValid();
            Toast wrong_input_toast = Toast.makeText(loginActivityContext,
                    loginActivityContext.getResources().getString(
                            R.string.wrong_input).replace("\n", ""),
                    Toast.LENGTH_LONG);
            wrong_input_toast.show();
            break;
        case 3:
            LoginActivity.setViewVisibility();
            LoginActivity.setFocusValid();
            Toast internet_request_error_toast = Toast
                    .makeText(loginActivityContext,
                            loginActivityContext.getResources().getString(
                                    R.string.internet_request_error).replace(
                                    "\n", ""), Toast.LENGTH_LONG);
            internet_request_error_toast.show();
            break;
        case 4:
            LoginActivity.setViewVisibility();
            LoginActivity.setFocusValid();
            Toast school_license = Toast.makeText(loginActivityContext,
                    loginActivityContext.getResources().getString(
                            R.string.invalid_license).replace("\n", ""),
                    Toast.LENGTH_LONG);
            school_license.show();
            break;
        case 7:
            LoginActivity.setViewVisibility();
            LoginActivity.setFocusValid();
            Toast in_blacklist= Toast.makeText(loginActivityContext,
                    loginActivityContext.getResources().getString(
                            R.string.in_blacklist).replace("\n", ""),
                    Toast.LENGTH_LONG);
            in_blacklist.show();
            break;
            
        }
        
    }

}
