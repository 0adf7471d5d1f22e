/*
 * Handles the confirm button of the account action dialogs that the spinner listener builds. Type
 * 0 confirms a delete and type 1 confirms a logout, and both normally end in
 * AccountFragment.sendAccountRequest. The exception is deleting an account already in status 6:
 * that only rewrites the local status to 5 and rebuilds the list, with no server call.
 */
package app.account;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

import app.net.ToolbarHelper;
import app.model.AccountInfo;

import com.ralravik.eclass.R;

public final class AccountDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final AccountFragment fragment;
    public final AccountInfo account;

    public AccountDialogClickListener(AccountFragment fragment, AccountInfo account, int type) {
        this.type = type;
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                AccountInfo account = this.account;
                if (account.status == 6) {
                    AccountFragment fragment = this.fragment;
                    fragment.accountDb.updateAccountStatus(account.appAccountId, 5);
                    FragmentManager fm = fragment.fragmentManager;
                    androidx.fragment.app.FragmentTransaction ft = ToolbarHelper.newTransaction(fm, fm);
                    // The fresh fragment's onCreate query leaves out status 5 rows, so the account
                    // drops from the list.
                    ft.replace(R.id.fl_account_fragment_container, new AccountFragment(), null);
                    ft.commit();
                } else {
                    AccountFragment.sendAccountRequest(this.fragment, account.appAccountId, 5);
                }
                break;
            // Every type other than 0 is handled as logout and sends status 6, which
            // sendAccountRequest writes locally before it contacts the server.
            default:
                AccountFragment.sendAccountRequest(this.fragment, this.account.appAccountId, 6);
                break;
        }
    }
}
