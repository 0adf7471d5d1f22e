/*
 * Shows the outcome of an email send as an alert dialog. onCreate copies the fragment arguments
 * into emailDomain and sendEmailResult, onCreateDialog then picks the message from
 * sendEmailResult, and onStart restyles the built dialog once it is showing. Without arguments the
 * fields keep their defaults, so the result 0 message is shown.
 */
package app.holder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.dialog.CancelClickListener;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

public class EmailResultDialogFragment extends DialogFragment {
    public String emailDomain = "";
    public int sendEmailResult = 0;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        String msg;
        // Only result 1 carries the domain; 0 and every other value get a fixed string, so 2, 3 or
        // -1 all show send_email_success_2.
        int i1 = this.sendEmailResult;
        if (i1 == 0) {
            msg = getString(R.string.send_email_success_0);
        } else if (i1 == 1) {
            msg = getString(R.string.send_email_success_1_1) + " <b>" + this.emailDomain + "</b> " + getString(R.string.send_email_success_1_2);
        } else {
            msg = getString(R.string.send_email_success_2);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // fromHtml turns the <b> tags into bold text, so a domain of mail.test appears bold
        // between the two message parts.
        builder.setMessage(Html.fromHtml(msg));
        builder.setPositiveButton(R.string.confirm, new CancelClickListener(4));
        return builder.create();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication app = (MyApplication) getActivity().getApplicationContext();
        Bundle bundle = getArguments();
        if (bundle != null) {
            String returnResult = bundle.getString("ReturnResult");
            String emailDomain = bundle.getString("EmailDomain");
            this.emailDomain = emailDomain;
            // getInt returns 0 when the key is absent, which selects the first message.
            this.sendEmailResult = bundle.getInt("SendEmailSuccess");
        }
    }

    @Override
    public final void onStart() {
        // The styling comes after super.onStart because the dialog is shown there, and the
        // AlertDialog's button and message views are only set up once it is shown.
        super.onStart();
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.red));
        ((TextView) ((AlertDialog) getDialog()).findViewById(android.R.id.message))
                .setTextColor(getResources().getColor(R.color.dark_grey));
        ((AlertDialog) getDialog()).getWindow().setBackgroundDrawableResource(R.color.light_grey);
    }
}
