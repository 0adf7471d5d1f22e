package app.model;

import android.app.Dialog;
import android.os.Handler;

import app.dialog.DismissRunnable;

public abstract class DialogHelper
{
    public static final Handler handler = new Handler();
    public static Dialog dialog;

    /**
     * The dialog is dismissed only while showing, and only then is the shared reference cleared.
     */
    public static void dismissDialog()
    {
        handler.removeCallbacks(new DismissRunnable(1));
        if(dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
            dialog = null;
        }
    }
}
