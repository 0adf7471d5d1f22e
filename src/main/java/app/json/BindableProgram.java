package app.json;

import java.io.Closeable;

/**
 * A compiled SQL program whose arguments are bound by 1-based position.
 */
public interface BindableProgram extends Closeable {

    void bindBlob(int position, byte[] value);

    void bindDouble(int position, double value);

    void bindLong(int position, long value);

    void bindNull(int position);

    void bindString(int position, String value);

    @Override
    void close();
}
