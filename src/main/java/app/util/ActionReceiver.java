package app.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import android.view.View;

import app.groupmessage.GroupMessageInfoFragment;
import app.groupmessage.MessagingFragment;

import com.ralravik.eclass.epos.EPOSFragment;
import com.ralravik.eclass.epos.EPOSTaskRunnable;
import com.ralravik.eclass.paymentByTng.ToPayFragment;

/**
 * Receives the app's own broadcasts for a screen; kind tells what the owner does with them.
 * Kind 1: "com.ralravik.eclass.CloseApplication" closes the login screen.
 * Kind 2: "com.ralravik.eclass.wechatpay", WeChat Pay has answered an ePOS payment: the receiver is
 * let go and the ePOS page reloads (EPOSTaskRunnable kind 1).
 * Kind 9: "com.ralravik.eclass.wechatpay", WeChat Pay has answered: the to-pay list asks the
 * gateway for the payment's status, once, and the receiver is let go.
 * Kind 10: "UpdateSuccessGroupInfo", the group info screen shows the group as reloaded.
 * Kind 11: "UpdateGroupInfo", a group's info was changed: the open chat reloads it.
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
            case 2:
                ((EPOSFragment) owner).app.unregisterReceiver(this);
                new EPOSTaskRunnable(1, this, null).run();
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
            case 10: {
                // "UpdateSuccessGroupInfo": the group info screen shows the group as now held.
                GroupMessageInfoFragment fragment = (GroupMessageInfoFragment) owner;
                fragment.groupDetail = fragment.groupDb.getMessageGroupById(fragment.messageGroupId);
                fragment.groupNameView.setText(fragment.groupDetail.chineseName);
                fragment.groupEngNameView.setText(fragment.groupDetail.englishName);
                fragment.progressBar.setVisibility(View.GONE);
                fragment.replySwitch.setEnabled(true);
                fragment.archiveSwitch.setEnabled(true);
                break;
            }
            case 11: {
                // "UpdateGroupInfo" from the group info screens: the open chat syncs the group and,
                // once synced, tells the other members (MessagingFragment.onGroupUpdated).
                MessagingFragment fragment = (MessagingFragment) owner;
                fragment.groupInfoUpdateCode = intent.getIntExtra("UpdateGroupInfo", 0);
                fragment.needsUpdateRequest = 1;
                fragment.chatConnection.sendInitMessage();
                break;
            }
            default:
                break;
        }
    }
}
