/*
 * Handles a button of the password dialog. Mode 0 reports a cancel to the dialog's host and any
 * other mode reports a confirm, each only when a host is set.
 */
package app.background;

import android.content.DialogInterface;


public final class DialogButtonListener implements DialogInterface.OnClickListener {

	public final ApplyLeavePasswordDialog dialog;
	public final int mode;

	public DialogButtonListener(ApplyLeavePasswordDialog passwordDialog, int clickMode) {
		super();
		mode = clickMode;
		dialog = passwordDialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		switch (mode) {
			case 0: {
				DialogCallback callback = dialog.host;
				if (callback != null) {
					callback.onCancelled(dialogInterface);
				}
				break;
			}
			default: {
				if (dialog.host != null) {
					String strOldpwd;
					if (dialog.requirePassword) {
						strOldpwd = dialog.passwordField.getText().toString();
					} else {
						// Without requirePassword, the host gets null instead of the field's text.
						strOldpwd = null;
					}

					dialog.host.onConfirmed(dialogInterface, strOldpwd);
				}
			}
		}
	}
}
