// Stand-in for the button state of appcompat's AlertController (androidx.appcompat.app.AlertController
// is package-private and keeps these in private fields; its button click listener is merged into
// app.background.ClickHandler kind 23): the dialog's buttons, the message each sends, and the handler
// that dismisses the dialog.
package app.ui;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

public class MessageHandlerHolder {
    public final DialogInterface dialog;
    public final Handler handler;
    public Button positiveButton;
    public Message positiveMessage;
    public Button negativeButton;
    public Message negativeMessage;
    public Button neutralButton;
    public Message neutralMessage;

    public MessageHandlerHolder(DialogInterface dialog, Handler handler) {
        this.dialog = dialog;
        this.handler = handler;
    }
}
