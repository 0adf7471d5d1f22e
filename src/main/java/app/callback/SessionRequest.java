package app.callback;

/** The parameters a new session is asked with. */
public interface SessionRequest {
}
