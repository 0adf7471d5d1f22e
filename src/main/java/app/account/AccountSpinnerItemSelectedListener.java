/*
 * Handles picks from the action spinner on each account row. What a position means depends on mode
 * and canChangePassword. Position 1 is logout when mode is 1 and otherwise opens LoginActivity to
 * edit the account. Position 2 opens the password change screen when that is allowed, and delete
 * sits at position 3 when password change is offered and at position 2 when it is not. Logout and
 * delete only show a confirmation dialog; AccountDialogClickListener does the work.
 */
package app.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.epayment.MixedListAdapter;
import app.model.AccountInfo;

import app.dialog.CancelClickListener;

import com.ralravik.eclass.R;
import com.ralravik.eclass.account.AccountChangePasswordActivity;
import com.ralravik.eclass.login.LoginActivity;

public final class AccountSpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final MixedListAdapter adapter;
    public final AccountInfo account;
    public final int mode;
    public final boolean canChangePassword;
    public final Spinner spinner;

    public AccountSpinnerItemSelectedListener(MixedListAdapter adapter, AccountInfo account, int mode, boolean canChangePassword, Spinner spinner) {
        this.adapter = adapter;
        this.account = account;
        this.mode = mode;
        this.canChangePassword = canChangePassword;
        this.spinner = spinner;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        AccountInfo account = this.account;
        MixedListAdapter adapter = this.adapter;
        // The adapter's host is cast to AccountFragment, so this listener only works on rows whose
        // adapter is hosted by that fragment.
        AlertDialog.Builder builder = new AlertDialog.Builder(((AccountFragment) adapter.host).getActivity());
        AccountFragment ctx = (AccountFragment) adapter.host;
        if (pos == 1) {
            if (this.mode == 1) {
                ctx.getClass();
                builder.setTitle(R.string.alert_logout_title);
                // Confirm passes type 1, which AccountDialogClickListener turns into a status 6
                // request.
                builder.setMessage(R.string.alert_logout_message).setCancelable(false)
                        .setPositiveButton(R.string.confirm, new AccountDialogClickListener(ctx, account, 1))
                        .setNegativeButton(R.string.cancel, new CancelClickListener(11));
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                ctx.getClass();
                Intent intent = new Intent(ctx.app, LoginActivity.class);
                intent.putExtra("Account_handle_info", "editAccount");
                intent.putExtra("appAccountID", account.appAccountId);
                ctx.startActivity(intent);
                // Reads the static AccountFragment.activity, which is set from a fragment's
                // onCreate until that fragment's onDestroy clears it.
                AccountFragment.activity.overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
            }
        } else if (pos == 2 && this.canChangePassword) {
            ctx.getClass();
            Intent intent = new Intent(ctx.app, AccountChangePasswordActivity.class);
            intent.putExtra("Account_handle_info", "editAccount");
            intent.putExtra("appAccountID", account.appAccountId);
            ctx.startActivity(intent);
        } else if ((pos == 2 && !this.canChangePassword) || pos == 3) {
            ctx.getClass();
            builder.setTitle(R.string.alert_delete_title);
            builder.setMessage(R.string.alert_message).setCancelable(false)
                    .setPositiveButton(R.string.confirm, new AccountDialogClickListener(ctx, account, 0))
                    .setNegativeButton(R.string.cancel, new CancelClickListener(12));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        // Returning to 0 lets the same action be picked again, since a spinner reports no
        // selection when the item is unchanged. Only a picked action moves it back, so the
        // resting item never reselects itself (a host that reports every setSelection would loop).
        if (pos != 0) {
            this.spinner.setSelection(0);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
