/*
 * Click handler for the delete dialog's buttons. The action code decides whether a press only
 * dismisses the dialog or first reports a confirmation to the dialog's target fragment.
 */
package app.groupmessage;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

public final class DialogButtonClickListener implements View.OnClickListener {
    public final GroupDeleteDialogFragment dialog;
    public final int action;

    public DialogButtonClickListener(GroupDeleteDialogFragment dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                Fragment target = dialog.getTargetFragment();
                // Reports request code 4 with RESULT_OK to the target fragment. The target must
                // have been set beforehand; otherwise getTargetFragment returns null and this call
                // throws.
                target.onActivityResult(4, Activity.RESULT_OK, null);
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
