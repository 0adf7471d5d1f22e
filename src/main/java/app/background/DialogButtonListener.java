package app.background;

import android.content.DialogInterface;

/**
 * The buttons of ApplyLeavePasswordDialog: kind 1 (confirm) hands the host the typed password, or
 * null when none was required; kind 0 (cancel) tells the host it was cancelled.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {

    public final ApplyLeavePasswordDialog dialog;

    public final int kind;

    public DialogButtonListener(ApplyLeavePasswordDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 1:
                String password = dialog.requirePassword ? dialog.passwordField.getText().toString() : null;
                dialog.host.onConfirmed(dialogInterface, password);
                break;
            default:
                dialog.host.onCancelled(dialogInterface);
                break;
        }
    }
}
