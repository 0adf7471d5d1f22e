// Stand-in for protobuf-lite's ByteString.EMPTY under the name the app uses.
package app.proto;

public final class ProtoConstants {
    public static final ByteSequence defaultBytes = new ByteSequence(new byte[0]);
}
