/*
 * Handles the button of the message dialog on the change-password screen. When resetReminders is
 * set and a forced or reminded change was active, it sets both change-password flags for the
 * current school and user to "0". It then closes the activity; without resetReminders the click
 * does nothing itself.
 */
package app.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.ralravik.eclass.account.AccountChangePasswordActivity;

public final class PasswordDialogClickListener implements DialogInterface.OnClickListener {
    public final AccountChangePasswordActivity activity;
    public final boolean resetReminders;

    public PasswordDialogClickListener(AccountChangePasswordActivity activity, boolean resetReminders) {
        this.activity = activity;
        this.resetReminders = resetReminders;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        if (this.resetReminders) {
            AccountChangePasswordActivity ctx = this.activity;
            if (ctx.mandatory || ctx.remindChange) {
                SharedPreferences.Editor editor = ctx.app
                        .getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
                        .edit();
                // Keys join the school code and user id, so school code "ABC" with user id 12
                // gives "forceChangePassword_ABC_12" and each account keeps separate flags.
                String forceKey = "forceChangePassword_" +
                        ctx.serverInfo.schoolCode + "_" + ctx.userInfo.id;
                String remindKey = "remindChangePassword_" +
                        ctx.serverInfo.schoolCode + "_" + ctx.userInfo.id;
                editor.putString(forceKey, "0");
                editor.putString(remindKey, "0");
                // commit writes synchronously, so the flags are stored before finish runs.
                editor.commit();
            }
            ctx.finish();
        }
    }
}
