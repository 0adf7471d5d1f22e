/*
 * Keeps one static Handler and a static reference to the latest alert, so any screen can show or
 * dismiss it.
 */
package app.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;

import app.dialog.DismissRunnable;

public abstract class DialogHelper
{
    /**
     * Created with no Looper argument, it binds to the thread that first loads this class.
     */
    public static final Handler handler = new Handler();
    public static Dialog dialog;

    public static void dismissDialog()
    {
        // Drops every pending callback and message on the handler, since a null token matches all
        // of them.
        handler.removeCallbacksAndMessages(null);
        if(dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Shows a one-button alert; a not cancelable one closes only through its button.
     */
    public static void showAlert(Activity activity, String title, String message, boolean cancelable, DialogInterface.OnClickListener listener)
    {
        dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, listener).show();
    }
}
