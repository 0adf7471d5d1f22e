package app.dialog;

import android.content.DialogInterface;

/**
 * A dialog button that only closes its dialog; kind tells the dialogs that use it apart.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {

    public final int kind;

    public CancelClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
