/*
 * Each click calls scrollToMessage on the adapter's listener with the stored position. The mode
 * switch picks one of four handlers, but all of them make that same call, so any mode value,
 * including ones above 2, gives the same result.
 */
package app.groupmessage;

import android.view.View;

/**
 * Forwards a tap on a quoted message to the adapter listener, which scrolls to that message (position
 * holds the quoted message id). All modes behave the same.
 */
public final class MessageClickListener implements View.OnClickListener {

    private final GroupMessageAdapter adapter;
    private final int position;
    /**
     * Values 0, 1 and 2 select their own handler; any other value falls to handleDragHold.
     */
    private final int mode;

    public MessageClickListener(GroupMessageAdapter adapter, int position, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.position = position;
    }

    private final void handleDragStart(View view) {
        // The adapter's listener must be set before the first click, since it is dereferenced
        // here.
        this.adapter.listener.scrollToMessage(this.position);
    }

    private final void handleDragCancel(View view) {
        this.adapter.listener.scrollToMessage(this.position);
    }

    private final void handleDragEnd(View view) {
        this.adapter.listener.scrollToMessage(this.position);
    }

    private final void handleDragHold(View view) {
        this.adapter.listener.scrollToMessage(this.position);
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                handleDragStart(view);
                return;
            case 1:
                handleDragCancel(view);
                return;
            case 2:
                handleDragEnd(view);
                return;
            default:
                handleDragHold(view);
                return;
        }
    }

}
