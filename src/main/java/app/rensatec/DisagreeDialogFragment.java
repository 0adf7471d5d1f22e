package app.rensatec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.ralravik.eclass.R;

import app.background.DialogClickListener;
import app.groupmessage.DisagreeListener;

/**
 * Asks whether the parent really disagrees. Confirming goes to DialogClickListener mode 23, which
 * closes the agreement screen through callback's host (the AgreementSignFragment).
 */
public class DisagreeDialogFragment extends DialogFragment {
    public DisagreeListener callback;

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.rensatec);
        builder.setMessage(R.string.rensatec_disagree_confirm);
        builder.setPositiveButton(R.string.confirm, new DialogClickListener(this, 23));
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }
}
