package app.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the app's own broadcasts for a screen; kind tells what the owner does with them.
 * Kind 1: "com.ralravik.eclass.CloseApplication" closes the login screen.
 */
public class ActionReceiver extends BroadcastReceiver {

    public final Object owner;

    public final int kind;

    public ActionReceiver(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 1:
                ((Activity) owner).finish();
                break;
            default:
                break;
        }
    }
}
