/*
 * Builds an AlertDialog around a plain EditText kept in inputField. The positive button is handled
 * by a DialogClickListener given this fragment and kind 12; the negative button has no listener
 * and only closes the dialog.
 */
package search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.background.DialogClickListener;

import com.ralravik.eclass.R;

/**
 * Asks for a search text; confirming hands it to callback (a screen that is a SearchCallback).
 */
public class SearchDialogFragment extends DialogFragment {

    public EditText inputField;
    public Fragment callback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new field is made for each dialog, so inputField always refers to the field of the
        // dialog being shown.
        inputField = new EditText(getActivity());
        return new AlertDialog.Builder(getActivity())
                .setView(inputField)
                .setPositiveButton(R.string.confirm, new DialogClickListener(this, 12))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
