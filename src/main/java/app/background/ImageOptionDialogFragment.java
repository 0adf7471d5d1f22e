/*
 * Shows the options from select_image_option_array and reports the tapped row to listener.
 */
package app.background;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.ralravik.eclass.R;

public class ImageOptionDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
	/**
	 * Must be set before the user taps. While it is null, a tap only closes the list.
	 */
	public OptionSelectListener listener;

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(R.array.select_image_option_array, this);

		return builder.create();
	}


	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which is the zero-based index into the option array.
		if (listener != null) listener.onOptionSelected(which);
	}


}
