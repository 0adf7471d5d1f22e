/*
 * Wraps a SQLiteProgram as the app's BindableProgram, forwarding each bind call and close
 * unchanged to the wrapped program. Positions follow SQLite's one-based parameter numbering.
 * StatementWrapper extends it so that statements share the same binding code.
 */
package app.db;

import android.database.sqlite.SQLiteProgram;

import app.json.BindableProgram;

public class ProgramWrapper
        implements BindableProgram
{
    /**
     * The wrapped program; every method here delegates to it, so all binding state lives there.
     */
    public final SQLiteProgram program;

    public ProgramWrapper(
            final SQLiteProgram program)
    {
        this.program = program;
    }

    @Override
    public final void bindBlob(
            final int    position,
            final byte[] value)
    {
        program.bindBlob(position, value);
    }

    @Override
    public final void bindDouble(
            final int    position,
            final double value)
    {
        program.bindDouble(position, value);
    }

    @Override
    public final void bindLong(
            final int  position,
            final long value)
    {
        program.bindLong(position, value);
    }

    @Override
    public final void bindNull(
            final int position)
    {
        program.bindNull(position);
    }

    @Override
    public final void bindString(
            final int         position,
            final String      value)
    {
        program.bindString(position, value);
    }

    @Override
    public final void close()
    {
        program.close();
    }
}
