package app.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralravik.eclass.paymentByTng.ToPayFragment;

/**
 * Receives the app's own broadcasts for a screen; kind tells what the owner does with them.
 * Kind 1: "com.ralravik.eclass.CloseApplication" closes the login screen.
 * Kind 9: "com.ralravik.eclass.wechatpay", WeChat Pay has answered: the to-pay list asks the
 * gateway for the payment's status, once, and the receiver is let go.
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
            case 9: {
                ToPayFragment fragment = (ToPayFragment) owner;
                fragment.app.unregisterReceiver(this);
                fragment.wechatReceiver = null;
                if (fragment.awaitingPayment) {
                    fragment.refreshPaymentStatus(true);
                    fragment.awaitingPayment = false;
                }
                break;
            }
            default:
                break;
        }
    }
}
