package app.json;

/**
 * A query with its SQL text (getDetail) that binds its own arguments into the compiled program
 * (write) before the cursor is built.
 */
public interface CursorListener {

    String getDetail();

    void write(BindableProgram program);
}
