/*
 * Shows a "please wait" dialog that cannot be cancelled. Its message comes from the
 * "LoadingMessage" argument, and the leave submission text is used when that argument is missing
 * or empty.
 */
package app.background;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.ralravik.eclass.R;

public class LoadingDialogFragment extends DialogFragment {
	public String loadingMessage = "";

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NO_INPUT keeps the dialog from taking touch or key input.
		setStyle(DialogFragment.STYLE_NO_INPUT, 0);
		Bundle arguments = getArguments();
		if (arguments != null) {
			loadingMessage = arguments.getString("LoadingMessage", "");
		}
	}


	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.please_wait);
		if (!loadingMessage.isEmpty()) {
			builder.setMessage(loadingMessage);
		} else {
			builder.setMessage(R.string.submitting_leave);
		}
		// Back presses and outside taps do not close the dialog, so the caller must dismiss it.
		setCancelable(false);
		return builder.create();
	}
}
