/*
 * Defines how one object is written through an encoder context, with I/O failures passed up as
 * IOException.
 */
package app.serial;

import I6.ObjectEncoderContext;

import java.io.IOException;

public interface ObjectWriter {
    public void write(Object object, ObjectEncoderContext object_writer) throws IOException;
}
