/*
 * Receives the dialog when an ApplyResultDialog's confirm button is pressed.
 */
package app.background;

import android.content.DialogInterface;

public interface ConfirmCallback {
    void onConfirm(DialogInterface dialog);
}
