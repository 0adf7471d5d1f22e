package app.groupmessage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ralravik.eclass.R;

/**
 * Shows the app's simple message dialogs.
 */
public class DialogController {

    /** The activity that showError shows its message in. */
    public Activity activity;

    /** Told of an error that a background task ran into (a ResultListener), if set. */
    public Object listener;

    /** Shows the message of e, while the activity is there. */
    public void showError(Exception e) {
        if (activity != null) {
            showDialog(activity, null, e.getMessage(), true, null);
        }
    }

    /** A titled message with one confirm button; listener gets its click. */
    public static AlertDialog showDialog(Activity activity, String title, String message, boolean cancelable, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(R.string.confirm, listener);
        AlertDialog dialog = builder.create();
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }
}
