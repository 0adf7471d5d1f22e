/*
 * Logs in again the accounts already stored on the device, one server reply at a time, and moves
 * on from the login screen only after every account has answered. For each success,
 * insertOrUpdateTables refreshes the stored account and parent row, and insertOrUpdateStudentTable
 * aligns the stored students with the server list while adding to LoginActivity.studentCounter.
 * activityJump then tallies the reply as a success or a failure on static LoginActivity counters,
 * writing failure codes into the account's stored status. Once the tallies reach
 * LoginActivity.accountInfoSize, it picks the next screen: the push-message target, MainActivity
 * for a single student, or AccountActivity.
 */
package com.ralravik.eclass.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralravik.eclass.R;
import com.ralravik.eclass.account.AccountActivity;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.PushMessageSQLiteHandler;
import com.ralravik.eclass.main.MainActivity;
import com.ralravik.eclass.utils.AccountInfo;
import com.ralravik.eclass.utils.Parent;
import com.ralravik.eclass.utils.Student;

import java.util.ArrayList;

public class OldAccountLogin extends LoginAccount {

    public OldAccountLogin(Context activityContext,
            MyApplication applicationContext) {
        super(activityContext, applicationContext);
    }
    
    /**
     * Returns the stored account id from the input unchanged; nothing is inserted.
     */
    @Override
    public int insertOrUpdateTables(AccountInfo inputaccountInfo,
            Parent parent, MyApplication applicationContext) {
        GlobalFunction.showLog("i", "insertOrUpdateTables", "insertOrUpdateTables");
        
        //assign this appAccountID update Parent info
        int appAccountID = inputaccountInfo.getAppAccountID();
        
        // accounts with status=6 keep their status
        if(inputaccountInfo.getAccountStatus() != 6){
            // Inside this branch the account is marked logged in and its device registration
            // status for this school is reset to 0, so a status-6 account keeps both as they were.
            LoginActivity.myAccountSQLiteHandler.updateAccountStatusByID(appAccountID, 1);
            
            //Reset Push Message Status;
            PushMessageSQLiteHandler myPushMessageSQLiteHandler = new PushMessageSQLiteHandler(applicationContext);
            
            String schoolCode = inputaccountInfo.getSchoolCode();
            
            myPushMessageSQLiteHandler.setDeviceRegStatus(appAccountID, schoolCode, 0);
        }
        // Only the appParentID is taken from the stored parent, so the rewrite targets the
        // existing row.
        Parent old_parent_info = LoginActivity.myAccountSQLiteHandler.getParentbyAppAccountID(appAccountID);
        
        //Build update_parent_info
        int appParentID = old_parent_info.getAppParentID();
        // Names and user ID come from the server, and the account id and school code from the
        // stored account.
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
        GlobalFunction.showLog("i", "INSERTSTUDENTTEST", "insertOrUpdateStudentTable");
        
        int studentListSize = students.size();
        // Running total over all accounts; activityJump compares it with 1 once every account has
        // replied.
        LoginActivity.studentCounter = LoginActivity.studentCounter + studentListSize;
        
        ArrayList<Student> localAccountStudents = LoginActivity.myAccountSQLiteHandler.getStudentListByAppAccountID(appAccountID);
        
        //Delete local students that are no longer in the server list
        for (int m = 0; m < localAccountStudents.size(); m++) {
            
            int studentSign = 0;
            
            for (int n = 0; n < students.size(); n++) {
                
                // Example: stored userIDs 10 and 11, server userIDs 11 and 12; 10 has no match and
                // is deleted below, while 11 stays.
                if (localAccountStudents.get(m).getUserID() == students.get(n).getUserID()) {
                    studentSign = 1;
                    break;
                }
            }
            
            if(studentSign != 1){
                // Deleting the row leaves the in-memory list untouched, so m keeps walking the
                // original list.
                LoginActivity.myAccountSQLiteHandler.deleteStudentbyAppStudentID(localAccountStudents.get(m).getAppStudentID());
            }
            
        }
        
        //set current at new_students,appStudentId=the appStudentId got from local database
        for(int i = 0; i < students.size(); i++) {
            
            // Server students reuse the appStudentID of the stored student with the same userID;
            // in the example, 11 takes its stored id and 12 keeps the id it arrived with.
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
        
        // An empty server list adds nothing, and by this point the first loop has removed all of
        // the account's stored students.
        if(students.size() > 0){
            LoginActivity.myAccountSQLiteHandler.addStudents(students);
        } else {
            GlobalFunction.showLog("i", "INSERTSTUDENTTEST", "NO STUDENT,INSERT STUDENT FAILED");
        }
    }

    /**
     * Called once for each stored account's reply. The tallies persist across calls on
     * LoginActivity, so navigation happens only on the call that completes the count.
     */
    @Override
    public void activityJump(Context loginActivityContext, int inputAccountId, int status
            ) {
        
        // 1 success; 2 wrong input; 3 request error; 4 invalid license; 6 wrong input after logout; 7 blacklisted
        switch (status) {
        //Return Error Happen Update Myaccount_sqlite_table
        case 1:
            // Success leaves the stored status as insertOrUpdateTables set it.
            LoginActivity.accountInfoSuccessCounter++;
            break;
            
        case 2:
            // Failure codes 2, 3, 4 and 7 are written as the account's status with the same
            // number.
            LoginActivity.myAccountSQLiteHandler.updateAccountStatusByID(inputAccountId, 2);
            LoginActivity.accountInfoFailedCounter++;
            break;
            
        case 3:
            LoginActivity.myAccountSQLiteHandler.updateAccountStatusByID(inputAccountId, 3);
            LoginActivity.accountInfoFailedCounter++;
            break;
            
        case 4:
            LoginActivity.myAccountSQLiteHandler.updateAccountStatusByID(inputAccountId, 4);
            LoginActivity.accountInfoFailedCounter++;
            break;
            
        case 6:
            // Status 6 counts as a failure but writes no status.
            LoginActivity.accountInfoFailedCounter++;
            break;
            
        case 7:
            LoginActivity.myAccountSQLiteHandler.updateAccountStatusByID(inputAccountId, 7);
            LoginActivity.accountInfoFailedCounter++;
            break;
            
        }
        
        // Example: with accountInfoSize 3, replies of success, wrong input and success give 2 + 1
        // = 3, so navigation runs on the third reply. A status outside the cases above adds to
        // neither tally.
        if(LoginActivity.accountInfoSize == LoginActivity.accountInfoFailedCounter + LoginActivity.accountInfoSuccessCounter){
            
            GlobalFunction.showLog("i", "SUCCESS_ACCOUNT_IDS","finish unregisterReceiver");
            if(!((LoginActivity) loginActivityContext).isFinishing()){
                ((LoginActivity) loginActivityContext).dismissRingDialog();
            }
            
            Intent intent_auto_login;
            
            //opened from a push message
            if(LoginActivity.getIsFromGCM() == 1){
                // Opened from a push message: the target account and student ids come from
                // LoginActivity.
                int gcmAppAccountID = LoginActivity.getAppAccountIDFromGCM();
                int gcmAppStudentID = LoginActivity.getAppStudentIDFromGCM();
                
                AccountInfo gcmAccount = LoginActivity.myAccountSQLiteHandler.getAccountInfo(gcmAppAccountID);
                
                // The push target opens only if that account's stored status is 1 after this
                // round; otherwise the user chooses in AccountActivity.
                if(gcmAccount.getAccountStatus()==1){
                    //redirect to required Page
                    intent_auto_login = new Intent(loginActivityContext, MainActivity.class);
                     Bundle extras = new Bundle();
                     extras.putInt("AppAccountID", gcmAppAccountID);
                     extras.putInt("AppStudentID", gcmAppStudentID);
                     extras.putBoolean("skippedAccountActivity", true);
                     extras.putBoolean("IsFromGCM", true);
                     
                     // A target message group id of 0 is treated as absent, and no extra is added.
                     if(LoginActivity.getTargetMessageGroupID() != 0){
                         extras.putInt("TargetMessageGroupID",LoginActivity.getTargetMessageGroupID());
                     }
                     intent_auto_login.putExtras(extras);
                } else {
                    intent_auto_login = new Intent(loginActivityContext, AccountActivity.class);
                }
                
            } else {

                //normal case
                GlobalFunction.showLog("i", "ACCOUNTLOGINTAG", 
                        "OLDACCOUNT: fail "+
                        LoginActivity.accountInfoFailedCounter
                        + " and success"
                        + LoginActivity.accountInfoSuccessCounter
                        );

                //only one student, skip AccountActivity
                if(LoginActivity.studentCounter == 1){

                    // Defaults to the account whose reply completed the count.
                    int thisAppAccountID = inputAccountId;

                    //current update is not successful or has no student, find the account with accountStatus = 1 holding a student
                    if(status != 1 || LoginActivity.myAccountSQLiteHandler.getStudentListByAppAccountID(inputAccountId).isEmpty()){

                         // If the triggering account failed or holds no student, the first stored
                         // account with status 1 and a student is used instead. If none matches,
                         // the triggering account is kept.
                         ArrayList<AccountInfo> allAccountIDs = LoginActivity.myAccountSQLiteHandler.getAllAccountInfo();
                         // Example: stored accounts A with status 2, and B with status 1 and one
                         // student; if A's reply completed the count, B is chosen.
                         for(int i = 0; i < allAccountIDs.size(); i++){
                             if(allAccountIDs.get(i).getAccountStatus()==1
                                     && !LoginActivity.myAccountSQLiteHandler.getStudentListByAppAccountID(allAccountIDs.get(i).getAppAccountID()).isEmpty()){
                                 thisAppAccountID = allAccountIDs.get(i).getAppAccountID();
                                 break;
                             }
                         }
                    }

                    //redirect to MainActivity
                    intent_auto_login = new Intent(loginActivityContext, MainActivity.class);
                    //skip AccountActivity
                     Bundle extras = new Bundle();
                     extras.putInt("AppAccountID", thisAppAccountID);
                     //get AppStudentID from a particular accountID
                     int studentID = LoginActivity.myAccountSQLiteHandler.getOnlyStudentIDByAccountId(thisAppAccountID);
                     
                     // The only student of the chosen account is passed so MainActivity can skip
                     // AccountActivity.
                     extras.putInt("AppStudentID", studentID);
                     GlobalFunction.showLog("i", "ACCOUNTLOGINTAG", 
                             "ACCOUNTLOGINTAG:"+thisAppAccountID+"AppStudentID:"+studentID);
                     extras.putBoolean("skippedAccountActivity", true);
                     intent_auto_login.putExtras(extras);
                } else {//open AccountActivity
                    // Any total other than exactly one student, including zero, lands on
                    // AccountActivity.
                    intent_auto_login = new Intent(loginActivityContext, AccountActivity.class);
                }
            }

            // CLEAR_TOP, the transition and finish() on LoginActivity.instance leave the login
            // screen behind.
            intent_auto_login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            loginActivityContext.startActivity(intent_auto_login);
            ((Activity) LoginActivity.instance).overridePendingTransition(R.animator.right_to_left_in,
                    R.animator.right_to_left_out);
            ((Activity) LoginActivity.instance).finish();
        }
        
    }

}
