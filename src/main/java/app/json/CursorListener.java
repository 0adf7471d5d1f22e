package app.json;

/**
 * Told of each query program before its cursor is built, so it can bind the query's arguments.
 */
public interface CursorListener {

    void onCursorCreated(BindableProgram program);
}
