/*
 * Shows a titled alert with an empty message while work runs; STYLE_NO_INPUT and
 * setCancelable(false) together keep the user from touching or dismissing it.
 */
package reprint.card;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.ralravik.eclass.R;

public class ProgressDialogFragment extends DialogFragment {


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_INPUT,0);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.please_wait);
        builder.setMessage("");
        // Back presses and outside taps no longer dismiss it.
        setCancelable(false);
        return builder.create();
    }
}
