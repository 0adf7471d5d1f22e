/*
 * Shows a one-button alert telling the user whether a reprint card application went through.
 * onCreate reads the outcome from the fragment arguments, and onCreateDialog then picks the title
 * and message from it, so the arguments must be set before the dialog is created. The confirm
 * button is wired to a DialogClickListener given this fragment and the code 7.
 */
package reprint.card;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.callback.ApplyRequest;
import app.background.DialogClickListener;

import com.ralravik.eclass.R;

public class ApplyResultDialogFragment extends DialogFragment {

    public ApplyRequest request;
    public Boolean applicationSuccess;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key reads as false, which leads to the failure title and message.
            applicationSuccess = bundle.getBoolean("IsReprintCardApplicationSuccess");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String content = "";
        String title   = "";
        if(applicationSuccess){
            title = getString(R.string.apply_success);
            content = getString(R.string.apply_success_content_not_require_doc);
        }else{
            title = getString(R.string.apply_fail);
            content = getString(R.string.apply_fail_content);
        }
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(R.string.confirm, new DialogClickListener(this, 7));

        return builder.create();
    }
}
