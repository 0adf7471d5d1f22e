/*
 * Toggles one of two check flags on an ApplyLeaveFragment when its image checkbox is tapped, and
 * swaps the image to match. Mode 0 drives goSchoolChecked, and any other mode drives
 * leaveSchoolChecked.
 */
package com.ralravik.eclass.eschoolbus;

import android.view.View;
import android.widget.ImageView;

import com.ralravik.eclass.R;

public final class CheckBoxToggleListener implements View.OnClickListener {

    public final int mode;
    public final ApplyLeaveFragment owner;
    public final ImageView checkBox;

    public CheckBoxToggleListener(ApplyLeaveFragment owner, ImageView checkBox, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ApplyLeaveFragment applyLeaveFragment = this.owner;
                // The old value is read before the flip, so the image follows the new state: a
                // flag that was false becomes true and shows the checked drawable.
                boolean goSchoolChecked = applyLeaveFragment.goSchoolChecked;
                applyLeaveFragment.goSchoolChecked = !goSchoolChecked;
                if (!goSchoolChecked) {
                    this.checkBox.setImageDrawable(applyLeaveFragment.application.getResources().getDrawable(R.drawable.checked));
                } else {
                    this.checkBox.setImageDrawable(applyLeaveFragment.application.getResources().getDrawable(R.drawable.checkbox));
                }
                break;
            // Every mode other than 0 lands here, so the mode must match the checkbox the listener
            // is attached to, or a tap flips the other flag.
            default:
                ApplyLeaveFragment applyLeaveFragment2 = this.owner;
                boolean leaveSchoolChecked = applyLeaveFragment2.leaveSchoolChecked;
                applyLeaveFragment2.leaveSchoolChecked = !leaveSchoolChecked;
                if (!leaveSchoolChecked) {
                    this.checkBox.setImageDrawable(applyLeaveFragment2.application.getResources().getDrawable(R.drawable.checked));
                } else {
                    this.checkBox.setImageDrawable(applyLeaveFragment2.application.getResources().getDrawable(R.drawable.checkbox));
                }
                break;
        }
    }
}
