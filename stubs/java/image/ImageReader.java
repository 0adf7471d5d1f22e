// Stand-in for Glide's DefaultImageHeaderParser.Reader, which is private in the library: the
// members the app's SwitchDispatcher implements over an InputStream.
package image;

import java.io.IOException;

public interface ImageReader {
    long skipBytes(long n) throws IOException;

    short readByte() throws IOException;

    int readUnsignedShort() throws IOException;

    int readFully(int len, byte[] buffer) throws IOException;
}
