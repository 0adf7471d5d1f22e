package back;

/** Back callback registration for API 34 and later. */
public final class Api34Callback {
}
