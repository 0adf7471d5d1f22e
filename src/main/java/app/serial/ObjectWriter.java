package app.serial;

import I6.e_2;

import java.io.IOException;

/**
 * Serializes one object into the given writer; I/O failures propagate to the caller.
 */
public interface ObjectWriter {
    public void write(Object object, e_2 object_writer) throws IOException;
}
