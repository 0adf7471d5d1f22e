package queue;

/** An item waiting in an upload queue: its type (1, 2 ...), its id, and how it leaves the queue. */
public interface QueuedItem {
    int getType();

    String getIdentifier();

    /** Takes the item out of its queue once it has been handed on. */
    void remove();
}
