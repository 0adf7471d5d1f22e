/*
 * Dialog fragment that reports whether a record was submitted. The success argument picks either a
 * thanks message or a send-failure message, and the single confirm button uses DialogClickListener
 * mode 24.
 */
package app.rensatec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.ralravik.eclass.R;

import app.background.DialogClickListener;

public class SubmitResultDialogFragment extends DialogFragment {
    /**
     * Set by the caller, as showResultDialog does, before the dialog is shown.
     */
    public SubmitResultListener listener;
    public boolean success;

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        int i = this.success ? R.string.thanks_for_submit_record : R.string.send_fail;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(i);
        builder.setPositiveButton(R.string.confirm, new DialogClickListener(this, 24));
        return builder.create();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A missing argument counts as success, so the thanks message is shown.
        this.success = getArguments().getBoolean("success", true);
    }
}
