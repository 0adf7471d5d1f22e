/*
 * Handles the outcome of a login or account sync for the login screen, with mode choosing among
 * three behaviours. Mode 0 refreshes an account that is already stored, mode 1 stores a newly
 * added account, and the default mode refreshes accounts and tallies their results one by one.
 * resolveSyncType writes the account and parent rows and returns the local account id.
 * saveStudents merges the fetched students into the local table, and notifyEnabled reacts to a
 * status code by moving to the next screen or showing an error. The three share state through
 * LoginActivity's static counters (errorCount, syncCount, retryCount, accountCount) and its
 * accountDatabase; notifyEnabled reads these counters to decide when and where to navigate.
 */
package app.holder;

import app.model.AccountInfo;
import app.model.BilingualEntry;
import app.model.BilingualItem;
import app.model.LocalizedOption;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import com.ralravik.eclass.R;
import com.ralravik.eclass.account.AccountActivity;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.login.LoginActivity;
import com.ralravik.eclass.main.MainActivity;

import java.util.ArrayList;

import app.model2.AppUtils;
import app.core.EClassDatabase;
import app.core.EClassDatabaseHelper;
import app.core.TaskHolder;

public final class LoginResultHandler extends StudentSyncBase
{
    /**
     * Branch selector for all three overrides. Any value other than 0 or 1 takes the default
     * branch, which is the only one that counts results across several accounts.
     */
    public final int mode;

    public LoginResultHandler(LoginActivity activity, MyApplication app, int mode) {
        super(activity, app);
        this.mode = mode;
    }

    /**
     * Merges freshly fetched students into the local table for accountId. Modes 0 and default
     * first delete each stored student whose id is missing from the new list, then copy the stored
     * typeCode onto each fetched student with a matching id before the whole list goes to
     * insertStudents. Mode 1 just inserts. Example: stored ids {5, 7} and fetched {7, 9} delete 5,
     * give 7 its stored typeCode, leave 9 with its own, and insert 7 and 9.
     */
    @Override
    public final void saveStudents(ArrayList students, int accountId) {
        switch (mode) {
            case 0: {
                int studentCount = students.size();
                // errorCount grows by the number of fetched students on every call. notifyEnabled
                // later goes straight to MainActivity only when this total is exactly 1.
                LoginActivity.errorCount += studentCount;
                ArrayList existingStudents = LoginActivity.accountDatabase.getStudentsByAccount(accountId);
                int existingCount = existingStudents.size();
                // Each stored student is compared by id against every fetched one. An empty
                // fetched list therefore deletes every stored student of this account.
                for (int i = 0; i < existingStudents.size(); ++i) {
                    boolean found = false;
                    for (int j = 0; j < students.size(); ++j) {
                        if (((BilingualItem) existingStudents.get(i)).id == ((BilingualItem) students.get(j)).id) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        // deleteStudent is keyed by typeCode, not by id, so the typeCode copied in
                        // the next loop is what ties a kept row to its stored key.
                        LoginActivity.accountDatabase.deleteStudent(((BilingualItem) existingStudents.get(i)).typeCode);
                    }
                }
                // For students that already exist, carry the stored typeCode over so that the row
                // written below keeps the key used by deleteStudent.
                for (int i = 0; i < students.size(); ++i) {
                    for (int j = 0; j < existingStudents.size(); ++j) {
                        if (((BilingualEntry) students.get(i)).id == ((BilingualItem) existingStudents.get(j)).id) {
                            ((BilingualItem) students.get(i)).typeCode = ((BilingualItem) existingStudents.get(j)).typeCode;
                            break;
                        }
                    }
                }
                // Skipped when nothing was fetched, so an empty response only removes rows and
                // inserts none.
                if (students.size() > 0) {
                    LoginActivity.accountDatabase.insertStudents(students);
                }
                break;
            }
            // Mode 1 pairs with the account_info insert in resolveSyncType, so there are no stored
            // rows to reconcile and the list is inserted as is.
            case 1: {
                int studentCount = students.size();
                LoginActivity.errorCount += studentCount;
                if (studentCount > 0) {
                    LoginActivity.accountDatabase.insertStudents(students);
                }
                break;
            }
            // Same delete, carry-over and insert steps as mode 0.
            default: {
                int studentCount = students.size();
                LoginActivity.errorCount += studentCount;
                ArrayList existingStudents = LoginActivity.accountDatabase.getStudentsByAccount(accountId);
                for (int i = 0; i < existingStudents.size(); ++i) {
                    boolean found = false;
                    for (int j = 0; j < students.size(); ++j) {
                        if (((BilingualItem) existingStudents.get(i)).id == ((BilingualItem) students.get(j)).id) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        LoginActivity.accountDatabase.deleteStudent(((BilingualItem) existingStudents.get(i)).typeCode);
                    }
                }
                for (int i = 0; i < students.size(); ++i) {
                    for (int j = 0; j < existingStudents.size(); ++j) {
                        if (((BilingualEntry) students.get(i)).id == ((BilingualItem) existingStudents.get(j)).id) {
                            ((BilingualItem) students.get(i)).typeCode = ((BilingualItem) existingStudents.get(j)).typeCode;
                            break;
                        }
                    }
                }
                if (students.size() > 0) {
                    LoginActivity.accountDatabase.insertStudents(students);
                } else {
                }
                break;
            }
        }
    }

    /**
     * Acts on a status code reported for accountId. Modes 0 and 1 dismiss the progress dialog
     * first. Status 1 leaves for the next screen; the listed error statuses show the login box
     * again, restore input focus and show a toast. The default mode only records the result and
     * navigates once every account has reported. Any status with no case changes nothing beyond
     * the dialog dismissal. For example, 5 has no case in any mode, and 6 has none in mode 1.
     */
    @Override
    public final void notifyEnabled(Context context, int accountId, int status) {
        String content;
        switch (mode) {
            case 0: {
                LoginActivity activity = (LoginActivity)context;
                // Skips the dismissal when the activity is already closing, so the dialog is not
                // touched on a window that is going away.
                if (!activity.isFinishing()) {
                    activity.dismissProgressDialog();
                }
                switch (status) {
                    case 1: {
                        Intent intent = null;
                        // A total of exactly one student skips the account list. MainActivity
                        // receives the account id, that account's first student id and a flag
                        // marking the skip. Any other total, including 0, opens AccountActivity
                        // instead.
                        if (LoginActivity.errorCount == 1) {
                            intent = new Intent(context, (Class)MainActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("AppAccountID", accountId);
                            bundle.putInt("AppStudentID", LoginActivity.accountDatabase.getFirstStudentId(accountId));
                            bundle.putBoolean("skippedAccountActivity", true);
                            intent.putExtras(bundle);
                        } else {
                            intent = new Intent(context, (Class)AccountActivity.class);
                        }
                        // With CLEAR_TOP, an existing instance of the target in the task has the
                        // activities above it removed. The login screen is then finished, so Back
                        // does not return to it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        // The slide transition and finish apply to the static currentActivity, not
                        // to the context passed in.
                        LoginActivity.currentActivity.overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
                        LoginActivity.currentActivity.finish();
                        break;
                    }
                    case 2: {
                        LoginActivity.showLoginBox();
                        LoginActivity.restoreInputFocus();
                        // Newlines are stripped from the string resource so the toast reads as one
                        // line.
                        content = context.getResources().getString(R.string.wrong_input).replace("\n", "");
                        Toast.makeText(context, (CharSequence)content, Toast.LENGTH_LONG).show();
                        break;
                    }
                    case 3: {
                        LoginActivity.showLoginBox();
                        LoginActivity.restoreInputFocus();
                        content = context.getResources().getString(R.string.internet_request_error).replace("\n", "");
                        Toast.makeText(context, (CharSequence)content, Toast.LENGTH_LONG).show();
                        break;
                    }
                    case 4: {
                        LoginActivity.showLoginBox();
                        LoginActivity.restoreInputFocus();
                        content = context.getResources().getString(R.string.invalid_license).replace("\n", "");
                        Toast.makeText(context, (CharSequence)content, Toast.LENGTH_LONG).show();
                        break;
                    }
                    // In this mode, status 6 shows the same wrong-input message as status 2.
                    case 6: {
                        LoginActivity.showLoginBox();
                        LoginActivity.restoreInputFocus();
                        content = context.getResources().getString(R.string.wrong_input).replace("\n", "");
                        Toast.makeText(context, (CharSequence)content, Toast.LENGTH_LONG).show();
                        break;
                    }
                    case 7: {
                        LoginActivity.showLoginBox();
                        LoginActivity.restoreInputFocus();
                        content = context.getResources().getString(R.string.in_blacklist).replace("\n", "");
                        Toast.makeText(context, (CharSequence)content, Toast.LENGTH_LONG).show();
                        break;
                    }
                }
                break;
            }
            // Same handling as mode 0, except that status 6 has no case here.
            case 1: {
                LoginActivity activity = (LoginActivity)context;
                if (!activity.isFinishing()) {
                    activity.dismissProgressDialog();
                }
                switch (status) {
                    case 1: {
                        Intent intent = null;
                        if (LoginActivity.errorCount == 1) {
                            intent = new Intent(context, (Class)MainActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("AppAccountID", accountId);
                            bundle.putInt("AppStudentID", LoginActivity.accountDatabase.getFirstStudentId(accountId));
                            bundle.putBoolean("skippedAccountActivity", true);
                            intent.putExtras(bundle);
                        } else {
                            intent = new Intent(context, (Class)AccountActivity.class);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        LoginActivity.currentActivity.overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
                        LoginActivity.currentActivity.finish();
                        break;
                    }
                    case 2: {
                        LoginActivity.showLoginBox();
                        LoginActivity.restoreInputFocus();
                        content = context.getResources().getString(R.string.wrong_input).replace("\n", "");
                        Toast.makeText(context, (CharSequence)content, Toast.LENGTH_LONG).show();
                        break;
                    }
                    case 3: {
                        LoginActivity.showLoginBox();
                        LoginActivity.restoreInputFocus();
                        content = context.getResources().getString(R.string.internet_request_error).replace("\n", "");
                        Toast.makeText(context, (CharSequence)content, Toast.LENGTH_LONG).show();
                        break;
                    }
                    case 4: {
                        LoginActivity.showLoginBox();
                        LoginActivity.restoreInputFocus();
                        content = context.getResources().getString(R.string.invalid_license).replace("\n", "");
                        Toast.makeText(context, (CharSequence)content, Toast.LENGTH_LONG).show();
                        break;
                    }
                    case 7: {
                        LoginActivity.showLoginBox();
                        LoginActivity.restoreInputFocus();
                        content = context.getResources().getString(R.string.in_blacklist).replace("\n", "");
                        Toast.makeText(context, (CharSequence)content, Toast.LENGTH_LONG).show();
                        break;
                    }
                }
                break;
            }
            // Default mode: each call records one account's result. Status 1 counts as a retry.
            // Statuses 2, 3, 4 and 7 are stored on the account and counted as synced. Status 6 is
            // counted as synced without changing the stored status. Any other code is not counted
            // at all.
            default: {
                switch (status) {
                    case 1: {
                        ++LoginActivity.retryCount;
                        break;
                    }
                    case 2: {
                        LoginActivity.accountDatabase.updateAccountStatus(accountId, 2);
                        ++LoginActivity.syncCount;
                        break;
                    }
                    case 3: {
                        LoginActivity.accountDatabase.updateAccountStatus(accountId, 3);
                        ++LoginActivity.syncCount;
                        break;
                    }
                    case 4: {
                        LoginActivity.accountDatabase.updateAccountStatus(accountId, 4);
                        ++LoginActivity.syncCount;
                        break;
                    }
                    case 7: {
                        LoginActivity.accountDatabase.updateAccountStatus(accountId, 7);
                        ++LoginActivity.syncCount;
                        break;
                    }
                    case 6: {
                        ++LoginActivity.syncCount;
                        break;
                    }
                }
                // Leave the login screen once every account has reported back
                if (LoginActivity.accountCount != LoginActivity.syncCount + LoginActivity.retryCount) break;
                // Reached only when accountCount equals syncCount plus retryCount. For example,
                // with three accounts reporting 1, 2 and 6, retryCount is 1 and syncCount is 2, so
                // the third call gets here.
                LoginActivity activity = (LoginActivity)context;
                if (!activity.isFinishing()) {
                    activity.dismissProgressDialog();
                }
                Intent intent = null;
                // Either branch opens AccountActivity, which is then cleared to the top the same
                // way as the single-account path.
                if (LoginActivity.isFromGcm == 1) {
                    int localAppAccountID = LoginActivity.gcmAppAccountId;
                    AccountInfo gcmAccount = LoginActivity.accountDatabase.getAccount(localAppAccountID);
                    String localAccountType = gcmAccount.accountType;
                    intent = new Intent(context, (Class)AccountActivity.class);
                } else {
                    intent = new Intent(context, (Class)AccountActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                LoginActivity.currentActivity.overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
                LoginActivity.currentActivity.finish();
                break;
            }
        }
    }

    /**
     * Writes the account and its parent to the local database and returns the local AppAccountID.
     * Mode 0 updates the password and status of a stored account. Mode 1 inserts a new account and
     * reads back the id stored for it. The default mode sets status 1 and clears the device
     * registration flag unless the status is 6. Every write on accountDatabase is wrapped in
     * openDatabase and EClassDatabase.release.
     */
    @Override
    public final int resolveSyncType(AccountInfo account, LocalizedOption parent, MyApplication application) {
        switch (mode) {
            case 0: {
                int localAppAccountID = account.appAccountId;
                LoginActivity.accountDatabase.updatePassword(localAppAccountID, account.password);
                // Status 1 replaces any error status that an earlier default-mode notifyEnabled
                // call stored for this account.
                LoginActivity.accountDatabase.updateAccountStatus(localAppAccountID, 1);
                LocalizedOption existing = LoginActivity.accountDatabase.getParentByAccount(localAppAccountID);
                // Reuses the stored parent row's order value as AppParentID for the
                // insert-or-replace below.
                int appParentId = existing.order;
                // Prefers the fetched secret key when it is non-null and non-empty. Otherwise it
                // keeps the stored key, and if that is null it falls back to an empty string.
                String eBookSecretKey = parent.remark2 != null && !parent.remark2.isEmpty() ? parent.remark2 : (existing.remark2 != null ? existing.remark2 : "");
                String email = parent.detail;
                String schoolCode = account.schoolCode;
                EClassDatabase database = LoginActivity.accountDatabase;
                database.openDatabase();
                // Values are bound as arguments, so the stored text is the raw field.
                database.db.execSQL("Insert or replace into parent_info(AppParentID,UserID,ParentChineseName,ParentEnglishName,AppAccountID,UserEmail,SchoolCode,eBookCentralSiteSecretKey) values(?,?,?,?,?,?,?,?)",
                        new Object[]{Integer.valueOf(appParentId), Integer.valueOf(parent.id), parent.nameZh, parent.nameEn,
                        Integer.valueOf(localAppAccountID), email, schoolCode, eBookSecretKey});
                EClassDatabase.release();
                return localAppAccountID;
            }
            case 1: {
                AccountInfo newAccount = null;
                String userLogin = account.userLogin;
                EClassDatabase database = LoginActivity.accountDatabase;
                database.openDatabase();
                // The new account is saved with type P and status 1. AppAccountID is not supplied,
                // so its value comes from the database.
                database.db.execSQL("insert into account_info(UserLogin,EncryptedPassword,AccountType,SchoolCode,AccountStatus) values(?,?,?,?,?)",
                        new Object[]{userLogin, account.password, "P", account.schoolCode, 1});
                EClassDatabase.release();
                database = LoginActivity.accountDatabase;
                database.openDatabase();
                // Reads the row back by login to learn its AppAccountID. If several rows share the
                // login, newAccount ends up holding the last one read.
                Cursor cursor = database.db.rawQuery("select * from account_info where UserLogin=?", new String[]{String.valueOf(userLogin)});
                if (cursor.moveToFirst()) {
                    do {
                        int appAccountId = EClassDatabase.getIntValue(cursor, "AppAccountID");
                        // Each text column except the password is passed through
                        // AppUtils.unescapeSqlString when read.
                        String login = AppUtils.unescapeSqlString(EClassDatabase.getStringValue(cursor, "UserLogin"));
                        String encryptedPassword = EClassDatabase.getStringValue(cursor, "EncryptedPassword");
                        String schoolCode = AppUtils.unescapeSqlString(EClassDatabase.getStringValue(cursor, "SchoolCode"));
                        String accountType = AppUtils.unescapeSqlString(EClassDatabase.getStringValue(cursor, "AccountType"));
                        newAccount = new AccountInfo();
                        newAccount.userLogin = login;
                        newAccount.password = encryptedPassword;
                        newAccount.appAccountId = appAccountId;
                        newAccount.accountType = accountType;
                        newAccount.schoolCode = schoolCode;
                    } while (cursor.moveToNext());
                }
                cursor.close();
                EClassDatabase.release();
                // The new id is also stored in parent.sortOrder, which supplies the AppAccountID
                // column of the parent insert below.
                int appAccountID = parent.sortOrder = newAccount.appAccountId;
                database = LoginActivity.accountDatabase;
                database.openDatabase();
                // Unlike the other modes, this insert gives no AppParentID and takes the school
                // code from parent rather than from account.
                database.db.execSQL("insert into parent_info(UserID,ParentChineseName,ParentEnglishName,UserEmail,AppAccountID,SchoolCode,eBookCentralSiteSecretKey) values(?,?,?,?,?,?,?)",
                        new Object[]{parent.id, parent.nameZh, parent.nameEn, parent.detail,
                        parent.sortOrder, parent.schoolCode, parent.remark2});
                EClassDatabase.release();
                return appAccountID;
            }
            default: {
                int localAppAccountID = account.appAccountId;
                // Status 6 skips both the status reset and the registration reset. The parent row
                // is still written.
                if (account.status != 6) {
                    LoginActivity.accountDatabase.updateAccountStatus(localAppAccountID, 1);
                    // Sets up TaskHolder with a new EClassDatabaseHelper before getInstance is
                    // used.
                    TaskHolder.initializeInstance2(new EClassDatabaseHelper(application));
                    String schoolCode = account.schoolCode;
                    // Marks the device as unregistered for this account and school. The values are
                    // built into the SQL text, with the school code passed through escapeSqlString
                    // first.
                    String updateRegisterStatusQuery = "UPDATE device_register_status SET isRegistered = 0 WHERE AppAccountID = " + localAppAccountID + " AND SchoolCode = '" + AppUtils.escapeSqlString(schoolCode) + "'";
                    TaskHolder.getInstance().openDatabase().execSQL(updateRegisterStatusQuery);
                    TaskHolder.getInstance().closeDatabase();
                }
                // From here on, the parent row is written exactly as in mode 0.
                LocalizedOption existing = LoginActivity.accountDatabase.getParentByAccount(localAppAccountID);
                int appParentId = existing.order;
                String eBookSecretKey = parent.remark2 != null && !parent.remark2.isEmpty() ? parent.remark2 : (existing.remark2 != null ? existing.remark2 : "");
                String email = parent.detail;
                String schoolCode = account.schoolCode;
                EClassDatabase database = LoginActivity.accountDatabase;
                database.openDatabase();
                database.db.execSQL("Insert or replace into parent_info(AppParentID,UserID,ParentChineseName,ParentEnglishName,AppAccountID,UserEmail,SchoolCode,eBookCentralSiteSecretKey) values(?,?,?,?,?,?,?,?)",
                        new Object[]{Integer.valueOf(appParentId), Integer.valueOf(parent.id), parent.nameZh, parent.nameEn,
                        Integer.valueOf(localAppAccountID), email, schoolCode, eBookSecretKey});
                EClassDatabase.release();
                return localAppAccountID;
            }
        }
    }
}
