package app.groupmessage;

/**
 * Receives the end of a group info update (ShapeAppearanceBuilder.updateGroupInfo): onItemInserted
 * when the server took it, onItemRemoved when it failed; the argument is the request code passed
 * to updateGroupInfo.
 */
public interface ItemChangeListener {
    void onItemInserted(int position);

    void onItemRemoved(int position);
}
