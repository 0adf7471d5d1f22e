// Stand-in for protobuf-lite's MessageLite.writeTo under the name the app uses (the app's proto
// code is R8-merged; protobuf-lite classes are not on the class path).
package app.encoding;

import app.proto.CodedWriter;

import java.io.IOException;

public interface ProtoWritable {
    void writeTo(CodedWriter dest) throws IOException;
}
