/*
 * Holds the date and time text views of a file message row; both stay null until assigned.
 */
package app.groupmessage;

import android.view.View;
import android.widget.TextView;

public final class FileMessageViewHolder extends MessageViewHolder2 {

    public TextView dateText;
    public TextView timeText;

    public FileMessageViewHolder(View itemview) {
        super(itemview);
    }

}
