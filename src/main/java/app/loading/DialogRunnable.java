/*
 * Runnable that shows or hides the loading dialog of a DialogHolder, chosen by mode: 0 shows it
 * and any other value dismisses it. Showing creates the non-cancelable LoadingDialog on first use
 * and shows it only if it is not already visible. It also posts message 1 to the holder's handler
 * ten seconds later, and dismissing removes that pending message before closing the dialog. Both
 * paths log and swallow exceptions from the dialog calls.
 */
package app.loading;

import android.app.Dialog;

import app.logging.ErrorLogger;

public final class DialogRunnable implements Runnable {
    public final int mode;
    public final DialogHolder holder;

    public DialogRunnable(DialogHolder dialogHolder, int i) {
        this.mode = i;
        this.holder = dialogHolder;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                DialogHolder dialogHolder = holder;
                // The dialog is created once and stored in the holder, so later show calls reuse
                // the same instance.
                if (dialogHolder.dialog == null) {
                    LoadingDialog loadingDialog = new LoadingDialog(dialogHolder, dialogHolder.activity);
                    dialogHolder.dialog = loadingDialog;
                    loadingDialog.setCancelable(false);
                }
                try {
                    DialogHolder dialogHolder2 = holder;
                    if (!dialogHolder2.dialog.isShowing()) {
                        holder.dialog.show();
                        // The delay is 10000 ms. What message 1 does is up to the holder's
                        // handler, and the dismiss branch cancels it.
                        holder.handler.sendEmptyMessageDelayed(1, 10000L);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ErrorLogger.d(e);
                    return;
                }
            default:
                DialogHolder dialogHolder3 = holder;
                Dialog dialog = dialogHolder3.dialog;
                // Nothing happens when the dialog was never created or is already hidden, and any
                // pending message 1 is left in place in that case.
                if (dialog != null && dialog.isShowing()) {
                    try {
                        holder.handler.removeMessages(1);
                        holder.dialog.dismiss();
                        return;
                    } catch (Exception e2) {
                        ErrorLogger.d(e2);
                        return;
                    }
                }
                return;
        }
    }
}
