package app.model2;

/**
 * The value type of the current user of a crash report session; User is its implementation.
 */
public abstract class SessionUser {
}
