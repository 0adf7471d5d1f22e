package app.groupmessage;

/**
 * Immutable pair of a message view holder and its adapter position.
 */
public final class ViewHolderPosition {
    public final int position;
    public final MessageViewHolder2 holder;

    public ViewHolderPosition(MessageViewHolder2 holder, int position) {
        this.position = position;
        this.holder = holder;
    }
}
