// Stand-in for Glide's DefaultImageHeaderParser.Reader.EndOfFileException, whose constructor is
// package-private in the library: thrown when an image header ends early.
package image;

import java.io.IOException;

public class EndOfFileException extends IOException {
    public EndOfFileException() {
        super("Unexpectedly reached end of a file");
    }
}
