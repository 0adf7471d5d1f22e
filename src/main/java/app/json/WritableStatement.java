package app.json;

/**
 * A compiled insert, update or delete statement.
 */
public interface WritableStatement extends BindableProgram {

    long executeInsert();

    int executeUpdateDelete();
}
