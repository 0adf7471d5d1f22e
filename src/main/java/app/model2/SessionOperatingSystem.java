package app.model2;

/**
 * The value type of the operating system of a crash report session; OperatingSystem is its
 * implementation.
 */
public abstract class SessionOperatingSystem {
}
