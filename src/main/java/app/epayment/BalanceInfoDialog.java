/*
 * Shows the balance-information layout as a dialog. onStart widens its window to the full screen
 * width, and onViewCreated hands taps on the close button to a ClickHandler.
 */
package app.epayment;

import app.background.ClickHandler;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.ralravik.eclass.R;

public class BalanceInfoDialog extends DialogFragment {

	// DialogFragment override
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate dialog layout
		View view = inflater.inflate(R.layout.dialog_balance_info, container, false);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restore dialog width
		Dialog mDialog = this.getDialog();
		if (mDialog != null) {
			// The window can only be resized once the dialog has started. getDialog returns null
			// when the fragment is embedded rather than shown as a dialog.
			mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final Button btnClose = (Button) view.findViewById(R.id.buttonClose);

		btnClose.setOnClickListener(new ClickHandler(this, 5));
	}
}
