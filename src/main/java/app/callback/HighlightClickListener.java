package app.callback;

/**
 * The actions a shared callback runs for its target: starting a sign-in task, and mapping a value
 * typed by the user onto a field of a target object.
 */
public interface HighlightClickListener {

    void runAuthTask();

    Object mapValue(Object target, Object value);
}
