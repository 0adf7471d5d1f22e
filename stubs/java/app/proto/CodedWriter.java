// Stand-in for protobuf-lite's CodedOutputStream: writes tags, varints and length-delimited
// fields in the protobuf wire format, with the size helpers.
package app.proto;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes each byte straight to out, with no buffer and no flush(), whereas protobuf's
 * CodedOutputStream over a stream buffers until it is flushed.
 */
public final class CodedWriter {
    private final OutputStream out;

    public CodedWriter(OutputStream out) {
        this.out = out;
    }

    public void writeTag(int field, int wireType) throws IOException {
        writeRawValue((field << 3) | wireType);
    }

    public void writeLength(int length) throws IOException {
        writeRawValue(length);
    }

    public void writeIntField(int field, int value) throws IOException {
        writeTag(field, 0);
        writeRawValue(value);
    }

    public void writeBytesField(int field, ByteSequence bytes) throws IOException {
        writeTag(field, 2);
        writeRawValue(bytes.size());
        out.write(bytes.toByteArray());
    }

    /** A varint; a negative int takes ten bytes, as protobuf writes it. */
    public void writeRawValue(int value) throws IOException {
        long v = value;
        while ((v & ~0x7FL) != 0) {
            out.write((int) ((v & 0x7F) | 0x80));
            v >>>= 7;
        }
        out.write((int) v);
    }

    public static int tagSize(int field) {
        return intValueSize(field << 3);
    }

    public static int intValueSize(int value) {
        if (value < 0) {
            return 10;
        }
        int size = 1;
        while ((value & ~0x7F) != 0) {
            size++;
            value >>>= 7;
        }
        return size;
    }

    public static int bytesFieldSize(int field, ByteSequence bytes) {
        return tagSize(field) + intValueSize(bytes.size()) + bytes.size();
    }
}
