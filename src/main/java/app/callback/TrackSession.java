package app.callback;

/** A session that works for target; kind tells what target is. */
public class TrackSession implements SessionHandle {
    public final Object target;
    public final int kind;

    public TrackSession(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }
}
