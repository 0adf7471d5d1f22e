/*
 * One instance serves one owner and kind; each callback switches on kind and casts owner to that
 * kind's class, so a callback with no branch for the kind does nothing or returns false. The two
 * forgot-password kinds build the same result arguments from the school's answer and differ only
 * in which fragment manager shows the result dialog. Search submits are routed through the
 * text-change branch, so only kind 14 reacts to either.
 */
package app.listener;

import android.os.Bundle;

import androidx.appcompat.widget.SearchView;
import android.widget.ListView;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import app.holder.EmailResultDialogFragment;
import app.holder.ForgotPasswordDialogFragment;
import app.holder.SchoolCodeDialog;
import app.notification.PushMessageFragment;
import reprint.card.ReprintCardHistoryFragment;

import org.json.JSONObject;

/**
 * Listener of several screens, chosen by kind.
 * Kind 5: the school's answer to the forgot-password request of SchoolCodeDialog (the older form
 * that sends the login ID only); handled as kind 6.
 * Kind 6: the school's answer to the forgot-password request of ForgotPasswordDialogFragment; the
 * dialog closes and EmailResultDialogFragment tells whether the e-mail was sent.
 * Kind 14: the search box of PushMessageFragment; the messages are filtered by the query.
 * Kind 15: pulling the list of ReprintCardHistoryFragment asks for the card history again.
 */
public final class RefreshListener implements Response.Listener<JSONObject>, SearchView.OnQueryTextListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    public final Object owner;

    /**
     * Fixed at construction; selects the branch in every callback.
     */
    public final int kind;

    public RefreshListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onResponse(JSONObject response) {
        switch (kind) {
            case 5: {
                SchoolCodeDialog dialog = (SchoolCodeDialog) owner;
                // Checked first, so a dialog that has already left its activity is neither read
                // from nor dismissed.
                if (dialog.getActivity() == null) {
                    return;
                }
                // Result is optional: ReturnResult is always passed, as an empty string when
                // absent, while EmailDomain and SendEmailSuccess are set only when a Result object
                // exists, with optInt giving 0 for a missing count.
                JSONObject result = response.optJSONObject("Result");
                Bundle arguments = new Bundle();
                arguments.putString("ReturnResult", response.optString("ReturnResult"));
                if (result != null) {
                    arguments.putString("EmailDomain", result.optString("EmailDomain"));
                    arguments.putInt("SendEmailSuccess", result.optInt("SendEmailSuccess"));
                }
                EmailResultDialogFragment resultDialog = new EmailResultDialogFragment();
                resultDialog.setArguments(arguments);
                // Kind 5 shows the result through the dialog's own fragmentManager field, unlike
                // kind 6 below.
                resultDialog.show(dialog.fragmentManager, "EmailResult");
                dialog.dismiss();
                break;
            }
            case 6: {
                ForgotPasswordDialogFragment dialog = (ForgotPasswordDialogFragment) owner;
                if (dialog.getActivity() == null) {
                    return;
                }
                JSONObject result = response.optJSONObject("Result");
                Bundle arguments = new Bundle();
                arguments.putString("ReturnResult", response.optString("ReturnResult"));
                if (result != null) {
                    arguments.putString("EmailDomain", result.optString("EmailDomain"));
                    arguments.putInt("SendEmailSuccess", result.optInt("SendEmailSuccess"));
                }
                EmailResultDialogFragment resultDialog = new EmailResultDialogFragment();
                resultDialog.setArguments(arguments);
                // The host activity's support fragment manager, which the null check above
                // guarantees is reachable.
                resultDialog.show(dialog.getActivity().getSupportFragmentManager(), "EmailResult");
                dialog.dismiss();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Pressing search filters exactly as typing does and returns the same value.
        return onQueryTextChange(query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        switch (kind) {
            case 14: {
                PushMessageFragment fragment = (PushMessageFragment) owner;
                // Android's Filter applies the result asynchronously, so the list updates after
                // this returns; an empty query is passed on as well.
                fragment.adapter.getFilter().filter(newText);
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        switch (kind) {
            case 15:
                ((ReprintCardHistoryFragment) owner).loader.requestCardHistory();
                break;
            default:
                break;
        }
    }
}
