/*
 * One dialog click listener that does one of four jobs chosen by kind, with target and payload
 * cast to the types that kind fixes. Kinds 0 and 1 act on ApplyLeaveFragment (session choice and
 * attachment removal). Kind 2 dials a number from BabysitterListFragment. Any other kind removes
 * an attachment from ApplyTemperatureFragment.
 */
package app.background;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ralravik.eclass.R;

import app.core.TaskHolder;
import app.model.Config;
import app.temperature.ApplyTemperatureFragment;
import com.ralravik.eclass.eschoolbus.BabysitterListFragment;

/** @noinspection ALL*/
public final class MultiPurposeDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    public MultiPurposeDialogListener(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                TaskHolder holder = (TaskHolder) target;
                String[] values = (String[]) payload;
                // The TaskHolder's first item is the clicked view. tv_start_session sets the start
                // session and any other id sets the end session. payload holds numeric strings
                // indexed by which, and the text shows the parsed number, so "3" displays as 3.
                if (((View) holder.first).getId() == R.id.tv_start_session) {
                    ((ApplyLeaveFragment) holder.second).startSessionId = Integer.parseInt(values[which]);
                    ((ApplyLeaveFragment) holder.second).startSessionText.setText(((ApplyLeaveFragment) holder.second).startSessionId + "");
                } else {
                    ((ApplyLeaveFragment) holder.second).endSessionId = Integer.parseInt(values[which]);
                    ((ApplyLeaveFragment) holder.second).endSessionText.setText(((ApplyLeaveFragment) holder.second).endSessionId + "");
                }
                break;
            }
            case 1: {
                // payload is a view inside an attachment row, and its parent row is removed from
                // the container. Boxing position makes remove match it as an object, so it is
                // never taken as a list index.
                ActionClickListener holder = (ActionClickListener) target;
                ((ApplyLeaveFragment) holder.target).attachmentContainer.removeView((View) ((View) payload).getParent());
                ((ApplyLeaveFragment) holder.target).attachments.remove(Integer.valueOf(holder.position));
                ((ApplyLeaveFragment) holder.target).updateAttachmentState();
                break;
            }
            case 2: {
                ItemClickHandler holder = (ItemClickHandler) target;
                Config config = (Config) payload;
                // config.footer is put straight into a tel: Uri used with the CALL action.
                Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + config.footer));
                ((BabysitterListFragment) holder.target).startActivity(intent);
                break;
            }
            default: {
                // This is the same removal as kind 1, but for ApplyTemperatureFragment, which
                // refreshes through updateAttachmentButton.
                ActionClickListener holder = (ActionClickListener) target;
                ((ApplyTemperatureFragment) holder.target).attachmentContainer.removeView((View) ((View) payload).getParent());
                ((ApplyTemperatureFragment) holder.target).attachments.remove(Integer.valueOf(holder.position));
                ((ApplyTemperatureFragment) holder.target).updateAttachmentButton();
                break;
            }
        }
    }
}
