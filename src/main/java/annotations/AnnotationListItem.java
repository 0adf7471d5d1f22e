package annotations;

import java.util.concurrent.Future;

/** The state of a transfer job: the task that owns it, which can be cancelled. */
public final class AnnotationListItem {
    public final Future<?> owner;

    public AnnotationListItem(Future<?> owner) {
        this.owner = owner;
    }
}
