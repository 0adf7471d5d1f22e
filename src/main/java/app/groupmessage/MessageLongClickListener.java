/*
 * Starts message selection on a long press of a message bubble. Each handler first checks that the
 * user may act on the message; then, if selection is not already on, it highlights the bubble,
 * opens a menu through the adapter's listener and sets the adapter's selectionMode. The mode
 * chooses the holder class: 0 voice, 1 audio, 2 FileMessageViewHolder2, any other value image.
 * Modes 0 and 1 return false, leaving the press unconsumed so the view may also treat it as a
 * click, while the other handlers return true in every case.
 */
package app.groupmessage;

import android.view.View;

import com.ralravik.eclass.R;

import app.model.ReportRecord;

public final class MessageLongClickListener implements View.OnLongClickListener {

    private final GroupMessageAdapter adapter;
    private final MessageViewHolder2 holder;
    private final ReportRecord message;
    /**
     * Must match the holder's class, since each handler casts holder to the class its mode
     * expects; a mismatch throws ClassCastException.
     */
    private final int mode;

    public MessageLongClickListener(GroupMessageAdapter adapter, MessageViewHolder2 holder, ReportRecord message, int position, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.holder = holder;
        this.message = message;
    }

    private final boolean handleDragCancel(View view) {
        // Does nothing when archive is 1, or when member type is not "A" and allowMemberReply is 0. Once
        // selectionMode is set, later long presses change nothing.
        if ((!this.adapter.chatCache.memberType.equals("A") && this.adapter.messageRepo.allowMemberReply == 0) || this.adapter.messageRepo.archive == 1) {
            return false;
        }

        // Example: memberType "P" with allowMemberReply 0 and archive 0 stops above; "A" with
        // allowMemberReply 0 and archive 0 reaches here, while archive 1 stops every type.
        if (this.adapter.chatCache.memberType.equals("A")) {
            if (!this.adapter.selectionMode) {
                ((VoiceMessageViewHolder)this.holder).contentLayout.setBackgroundResource(R.drawable.grpmsg_bubble_white_selected);
                // User type "A" gets the read menu (with delete); other types get the message menu.
                this.adapter.listener.showReadMenu(this.message);
                // selectionMode stays set here; this listener never clears it.
                this.adapter.selectionMode = Boolean.TRUE;
            }
            return false;
        } else {
            if (!this.adapter.selectionMode) {
                ((VoiceMessageViewHolder)this.holder).contentLayout.setBackgroundResource(R.drawable.grpmsg_bubble_white_selected);
                this.adapter.listener.showMessageMenu(this.message);
                this.adapter.selectionMode = Boolean.TRUE;
            }
        }
        return false;
    }

    private final boolean handleDragStart(View view) {
        if ((!this.adapter.chatCache.memberType.equals("A") && this.adapter.messageRepo.allowMemberReply == 0) || this.adapter.messageRepo.archive == 1) {
            return false;
        }
        if (this.adapter.chatCache.memberType.equals("A")) {
            if (!this.adapter.selectionMode) {
                ((AudioMessageViewHolder)this.holder).bubble.setBackgroundResource(R.drawable.grpmsg_bubble_green_selected);
                this.adapter.listener.showReadMenu(this.message);
                this.adapter.selectionMode = Boolean.TRUE;
            }
            return false;
        } else {
            if (!this.adapter.selectionMode) {
                ((AudioMessageViewHolder)this.holder).bubble.setBackgroundResource(R.drawable.grpmsg_bubble_green_selected);
                // Audio opens the read menu for both user types.
                this.adapter.listener.showReadMenu(this.message);
                this.adapter.selectionMode = Boolean.TRUE;
            }
        }
        return false;
    }

    private final boolean handleDragEnd(View view) {
        // Unlike the voice and audio handlers, a blocked press here still returns true, so it is
        // consumed.
        if ((!this.adapter.chatCache.memberType.equals("A") && this.adapter.messageRepo.allowMemberReply == 0) || this.adapter.messageRepo.archive == 1) {
            return true;
        }

        if (this.adapter.chatCache.memberType.equals("A")) {
            if (!this.adapter.selectionMode) {
                ((FileMessageViewHolder2)this.holder).contentLayout.setBackgroundResource(R.drawable.grpmsg_bubble_white_selected);
                this.adapter.listener.showReadMenu(this.message);
                this.adapter.selectionMode = Boolean.TRUE;
            }
            return true;
        } else {
            if (!this.adapter.selectionMode) {
                ((FileMessageViewHolder2)this.holder).contentLayout.setBackgroundResource(R.drawable.grpmsg_bubble_white_selected);
                this.adapter.listener.showMessageMenu(this.message);
                this.adapter.selectionMode = Boolean.TRUE;
            }
        }
        return true;
    }

    private final boolean handleDragHold(View view) {
        if ((!this.adapter.chatCache.memberType.equals("A") && this.adapter.messageRepo.allowMemberReply == 0) || this.adapter.messageRepo.archive == 1) {
            return true;
        }

        // After the gate, this handler does not check memberType: every user type gets the green
        // highlight and the read menu.
        if (!this.adapter.selectionMode) {
            ((ImageMessageViewHolder)this.holder).bubble.setBackgroundResource(R.drawable.grpmsg_bubble_green_selected);
            this.adapter.listener.showReadMenu(this.message);
            this.adapter.selectionMode = Boolean.TRUE;
        }
        return true;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.mode) {
            case 0: return handleDragCancel(view);
            case 1: return handleDragStart(view);
            case 2: return handleDragEnd(view);
            default: return handleDragHold(view);
        }
    }

}
