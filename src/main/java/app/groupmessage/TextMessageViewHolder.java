/*
 * Holder for a text message row; it adds nothing to MessageViewHolder2.
 */
package app.groupmessage;

import android.view.View;

public final class TextMessageViewHolder extends MessageViewHolder2 {

    public TextMessageViewHolder(View itemview) {
        super(itemview);
    }

}
