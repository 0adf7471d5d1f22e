/*
 * Dialog key listener that consumes the back key: in mode 0 and in every other mode, onKey returns
 * true only for KEYCODE_BACK, so other keys pass on unhandled.
 */
package app.groupmessage;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class KeyDismissListener implements DialogInterface.OnKeyListener {
    private final int keyCode;

    public KeyDismissListener(int keyCode) {
        this.keyCode = keyCode;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (this.keyCode) {
            case 0:
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
            default:
                return keyCode == KeyEvent.KEYCODE_BACK;
        }

    }
}
