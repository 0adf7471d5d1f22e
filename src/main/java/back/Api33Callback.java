package back;

/** Back callback registration for API 33 and later. */
public final class Api33Callback {
}
