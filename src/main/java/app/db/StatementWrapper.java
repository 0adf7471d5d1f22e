/*
 * Adds insert and update/delete execution to ProgramWrapper for a SQLiteStatement; binding goes
 * through the base class and execution through the typed field, and both refer to the same object.
 */
package app.db;

import android.database.sqlite.SQLiteStatement;

import app.json.WritableStatement;

public final class StatementWrapper
        extends ProgramWrapper
        implements WritableStatement
{
    public final SQLiteStatement statement;

    public StatementWrapper(
            final SQLiteStatement statement)
    {
        super(statement);
        this.statement = statement;
    }

    @Override
    public final long executeInsert()
    {
        return statement.executeInsert();
    }

    @Override
    public final int executeUpdateDelete()
    {
        return statement.executeUpdateDelete();
    }
}
