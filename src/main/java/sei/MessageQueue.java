package sei;

import ts.ResultCallback;

/** Queue of SEI messages of a closed-caption reader, handed on to its consumer. */
public final class MessageQueue {
    public final ResultCallback consumer;

    public MessageQueue(ResultCallback consumer) {
        this.consumer = consumer;
    }
}
