package listeners;

import android.content.DialogInterface;

/**
 * Button listener of the main screen's alert dialogs; kind picks the target's type. Kind 8: the
 * service expiry notice of MainActivity, whose button only closes the notice.
 */
public final class DialogListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public DialogListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 8:
            default:
                dialog.dismiss();
        }
    }
}
