/*
 * Click listener for ApplyLeaveFragment's session list. The chosen row sets either the start or
 * the end session id and its shown label, and then the dialog is closed.
 */
package app.background;

import android.content.DialogInterface;
import android.view.View;

import com.ralravik.eclass.R;

import app.core.TaskHolder;

/** @noinspection ALL*/
public final class SessionPickerListener implements DialogInterface.OnClickListener {
    public final TaskHolder holder;
    public final String[] values;
    public final String[] labels;

    public SessionPickerListener(TaskHolder holder, String[] values, String[] labels) {
        this.holder = holder;
        this.values = values;
        this.labels = labels;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        TaskHolder holder = this.holder;
        // values and labels are parallel arrays indexed by which; for which 1 the id parses
        // values[1] and the text shows labels[1]. A non-numeric value throws NumberFormatException
        // before the dialog is dismissed.
        if (((View) holder.first).getId() == R.id.tv_start_session) {
            ((ApplyLeaveFragment) holder.second).startSessionId = Integer.parseInt(values[which]);
            ((ApplyLeaveFragment) holder.second).startSessionText.setText(labels[which]);
        } else {
            ((ApplyLeaveFragment) holder.second).endSessionId = Integer.parseInt(values[which]);
            ((ApplyLeaveFragment) holder.second).endSessionText.setText(labels[which]);
        }
        dialog.dismiss();
    }
}
