package app.groupmessage;

import J1.w0_2;

import android.view.View;

/**
 * Base for every message row holder. MessageLongClickListener casts it to a concrete type by mode.
 */
public abstract class MessageViewHolder2 extends w0_2 {

    public View rootView;

    public MessageViewHolder2(View itemview) {
        super(itemview);
    }

}
