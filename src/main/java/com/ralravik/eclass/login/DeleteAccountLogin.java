/*
 * Refreshes a locally stored account after a successful server login, then routes the login screen
 * by a status code. insertOrUpdateTables writes the new password and status 1 to the stored
 * account and rewrites its parent row. It returns the stored account id, which
 * insertOrUpdateStudentTable then uses to bring the local student rows in line with the server
 * list. activityJump reads LoginActivity.studentCounter, which insertOrUpdateStudentTable adds to,
 * to choose between MainActivity and AccountActivity. All database access goes through the shared
 * LoginActivity.myAccountSQLiteHandler, and the counters read here are static fields on
 * LoginActivity.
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

public class DeleteAccountLogin extends LoginAccount {

    public DeleteAccountLogin(Context activityContext,
            MyApplication applicationContext) {
        super(activityContext, applicationContext);
    }

    /**
     * No row is inserted: the account id already carried by inputaccountInfo is reused and
     * returned unchanged, so the input must describe an account that is already stored.
     */
    @Override
    public int insertOrUpdateTables(AccountInfo inputaccountInfo,
            Parent parent, MyApplication applicationContext) {
        GlobalFunction.showLog("i", "DELETE_ACCOUNT", "insertOrUpdateTables");
        
        //assign this appAccountID update Parent info
        int appAccountID = inputaccountInfo.getAppAccountID();
        
        //update password
        LoginActivity.myAccountSQLiteHandler.updateAccountPasswordByID(appAccountID, inputaccountInfo.getPassword());
        
        // status=1 Login Success
        LoginActivity.myAccountSQLiteHandler.updateAccountStatusByID(appAccountID, 1);
        // The stored parent row is read only for its appParentID, so the update below rewrites
        // that same row instead of creating another.
        Parent old_parent_info = LoginActivity.myAccountSQLiteHandler.getParentbyAppAccountID(appAccountID);
        
        //Build update_parent_info
        int appParentID = old_parent_info.getAppParentID();
        // Names and user ID come from the server's parent, the account id and school code from the
        // stored account, and the parent id from the local row.
        Parent update_parent_info = new Parent(
                parent.getChineseName(), parent.getEnglishName(), parent.getUserID(), 
                appAccountID, inputaccountInfo.getSchoolCode(), appParentID
                );
        LoginActivity.myAccountSQLiteHandler.updateParentColumn(update_parent_info);
        
        return appAccountID;
    }

    @Override
    public void insertOrUpdateStudentTable(int appAccountID,
            ArrayList<Student> students) {
        
        int studentListSize = students.size();
        // Adds this account's server-side student count to a running total; activityJump checks
        // whether that total is exactly 1.
        LoginActivity.studentCounter = LoginActivity.studentCounter + studentListSize;
        
        ArrayList<Student> localAccountStudents = LoginActivity.myAccountSQLiteHandler.getStudentListByAppAccountID(appAccountID);
        GlobalFunction.showLog("i", "DELETE_ACCOUNT", "localAccountStudents size is:"+localAccountStudents.size());
        
        //Delete local students that are no longer in the server list
        for (int m = 0; m < localAccountStudents.size(); m++) {
            
            // Set to 1 once the local student's userID is found in the server list.
            int studentSign = 0;
            
            for (int n = 0; n < students.size(); n++) {
                
                // Example: local userIDs 10 and 11, server userIDs 11 and 12; 10 finds no match
                // and its row is deleted, while 11 is kept.
                if (localAccountStudents.get(m).getUserID() == students.get(n).getUserID()) {
                    studentSign = 1;
                    break;
                }
            }
            
            if(studentSign != 1){
                // Deleting by appStudentID does not change the in-memory localAccountStudents
                // list, so the loop indices stay valid.
                LoginActivity.myAccountSQLiteHandler.deleteStudentbyAppStudentID(localAccountStudents.get(m).getAppStudentID());
            }
            
        }
        
        //set current at new_students,appStudentId=the appStudentId got from local database
        for(int i = 0; i < students.size(); i++) {
            
            // Copies the local appStudentID onto each server student with the same userID; in the
            // example, 11 takes its stored id while 12 keeps whatever id it arrived with. Deleted
            // local students cannot match here, because they matched no server student.
            for (int j = 0; j < localAccountStudents.size(); j++) {
                Student thisStudent = students.get(i);
                Student localStudent = localAccountStudents.get(j);
                
                //current student userID from server == current student userID from local return the corresponding appStudentID from local
                if (thisStudent.getUserID() == localStudent.getUserID()) {
                    students.get(i).setAppStudentID(localStudent.getAppStudentID());
                    break;
                }
            }
        }
        
        // With an empty server list nothing is added, and the first loop has already deleted every
        // local student of the account.
        if(students.size() > 0){
            LoginActivity.myAccountSQLiteHandler.addStudents(students);
        }
    }

    @Override
    public void activityJump(Context loginActivityContext, int inputAccountId, int status
           ) {
        
        // The context must be a LoginActivity; the ring dialog is dismissed only while that
        // activity is not finishing.
        if(!((LoginActivity) loginActivityContext).isFinishing()){
            ((LoginActivity) loginActivityContext).dismissRingDialog();
        }

        // Status 1 is success and leaves the login screen; 2, 3, 4, 6 and 7 restore the input
        // views and show a message; any other value does nothing further.
        switch (status) {
        case 1:
            {
                GlobalFunction.showLog("i", "DELETE_ACCOUNT",
                        "DELETEACCOUNT:fail:"
                                + LoginActivity.accountInfoFailedCounter
                                + " success"
                                + LoginActivity.accountInfoSuccessCounter);
                
                Intent intent_newAccount_login;
                //If there is only one account with only one student, go to MainActivity
                if(LoginActivity.studentCounter == 1){
                    // A total of exactly one student opens MainActivity directly, with this
                    // account and its only student.
                    intent_newAccount_login = new Intent(loginActivityContext, MainActivity.class);
                    //skip AccountActivity
                     Bundle extras = new Bundle();
                     extras.putInt("AppAccountID", inputAccountId);
                     //get AppStudentID from a particular accountID
                     int studentID = LoginActivity.myAccountSQLiteHandler.getOnlyStudentIDByAccountId(inputAccountId);
                     extras.putInt("AppStudentID", studentID);
                     extras.putBoolean("skippedAccountActivity", true);
                     intent_newAccount_login.putExtras(extras);
                } else {
                    if(
                    LoginActivity.forInitialization == 0
                    ){
                        //DO NOTHING;
                    }
                    intent_newAccount_login = new Intent(loginActivityContext, AccountActivity.class);
                }
                // CLEAR_TOP, plus finish() on LoginActivity.instance, drops the login screen once
                // the next screen starts.
                intent_newAccount_login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                loginActivityContext.startActivity(intent_newAccount_login);
                ((Activity) LoginActivity.instance).overridePendingTransition(R.animator.right_to_left_in,
                        R.animator.right_to_left_out);
                ((Activity) LoginActivity.instance).finish();
            }
            break;

        case 2:
            LoginActivity.setViewVisibility();
            LoginActivity.setFocusValid();
            // Newlines are removed from the string resource so the toast shows the message on one
            // line.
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
        case 6:
            LoginActivity.setViewVisibility();
            LoginActivity.setFocusValid();
            // Status 6 shows the same wrong-input text as status 2.
            Toast logout_wrong_input_toast = Toast.makeText(loginActivityContext,
                    loginActivityContext.getResources().getString(
                            R.string.wrong_input).replace("\n", ""),
                    Toast.LENGTH_LONG);
            logout_wrong_input_toast.show();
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
