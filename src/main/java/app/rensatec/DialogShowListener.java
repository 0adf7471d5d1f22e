/*
 * Show listener that replaces the click handling of the AlertDialog's positive and negative
 * buttons with ButtonClickListener modes 0 and 1.
 */
package app.rensatec;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AddRecordDialogFragment fragment;
    public final AlertDialog dialog;

    public DialogShowListener(AddRecordDialogFragment addRecordDialogFragment, AlertDialog alertDialog) {
        this.fragment = addRecordDialogFragment;
        this.dialog = alertDialog;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        // The buttons can be fetched only once the dialog is shown, and a listener set on the
        // button itself keeps the dialog open after a click.
        AlertDialog alertDialog = this.dialog;
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ButtonClickListener(this, 0));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new ButtonClickListener(this, 1));
    }
}
