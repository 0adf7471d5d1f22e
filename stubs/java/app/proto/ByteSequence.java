// Stand-in for protobuf-lite's ByteString: an immutable run of bytes.
package app.proto;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class ByteSequence {
    private final byte[] bytes;

    public ByteSequence(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public static ByteSequence fromString(String text) {
        return new ByteSequence(text.getBytes(StandardCharsets.UTF_8));
    }

    public int size() {
        return bytes.length;
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ByteSequence && Arrays.equals(bytes, ((ByteSequence) other).bytes);
    }

    /**
     * Hashes the bytes as Arrays.hashCode does, so the values differ from protobuf's ByteString
     * hash for the same bytes.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
