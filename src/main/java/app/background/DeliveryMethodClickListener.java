/*
 * Handles taps in the delivery method dialog. Mode 0 applies the chosen method to the leave form
 * in ApplyLeaveFragment, and any other mode is the Cancel button. In both modes nothing happens,
 * not even dismissal, while the dialog has no listener.
 */
package app.background;

import android.content.DialogInterface;

import app.model.Option;
import app.model2.AppUtils;

public final class DeliveryMethodClickListener implements DialogInterface.OnClickListener {

	public final int mode;
	public final DeliveryMethodDialogFragment dialog;

	public DeliveryMethodClickListener(DeliveryMethodDialogFragment incomingData, int incomingType) {
		super();
		mode = incomingType;
		dialog = incomingData;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		switch (mode) {
			case 0: {
				// i is the row index in the dialog's methods list. The order value of that method
				// becomes selectedId.
				dialog.selectedId = dialog.methods.get(i).order;
				ImageUploadCallbacks c = dialog.listener;
				if (c != null) {
					int methodId = dialog.selectedId;
					ApplyLeaveFragment fragment = c.fragment;
					// Id 0 unlocks the field for free text. A positive id locks the field and
					// fills it from the stored method in the app language. A negative id leaves
					// the field unchanged, but the id is still stored.
					if (methodId == 0) {
						fragment.deliverMethodEdit.setEnabled(true);
						fragment.deliverMethodEdit.setFocusable(true);
						fragment.deliverMethodEdit.setText("");
					} else if (methodId > 0) {
						fragment.deliverMethodEdit.setEnabled(false);
						Option option = fragment.leaveRecordDao.getDeliverMethod(fragment.studentId, methodId);
						if (AppUtils.getAppLanguage().equals("en")) {
							fragment.deliverMethodEdit.setText(option.description);
						} else {
							fragment.deliverMethodEdit.setText(option.name);
						}
					}
					fragment.deliverMethodId = methodId;
					dialogInterface.dismiss();
				}

				break;
			}
			default: {
				// Cancel

				ImageUploadCallbacks c = dialog.listener;
				if (c != null) {
					dialogInterface.dismiss();
				}
				break;
			}
		}
	}
}
