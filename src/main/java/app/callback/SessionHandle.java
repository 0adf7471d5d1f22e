package app.callback;

/** A session handed out by a SessionController. */
public interface SessionHandle {
}
