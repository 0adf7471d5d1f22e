package app.groupmessage;

/**
 * Receives the adapter position of an inserted or removed item.
 */
public interface ItemChangeListener {
    void onItemInserted(int position);

    void onItemRemoved(int position);
}
