package app.sticker.dialog;

import album.AlbumPickerState;

import android.content.DialogInterface;

import app.groupmessage.MessagingFragment;

/**
 * Clears the fragment's shareDialogHolder when the dialog closes, so no reference to a closed
 * dialog remains.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object owner;

    public DialogDismissListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0: {
                // For kind 0, owner must be a TaskHelper whose first is an AlbumPickerState; a
                // null first is skipped.
                AlbumPickerState state = (AlbumPickerState) ((app.media.TaskHelper) owner).first;
                if (state != null) {
                    ((MessagingFragment) state.first).shareDialogHolder = null;
                }
                break;
            }
            default:
            // Any kind other than 0 expects owner to be the MessagingFragment itself.
            case 1: {
                ((MessagingFragment) owner).shareDialogHolder = null;
                break;
            }
        }
    }
}
