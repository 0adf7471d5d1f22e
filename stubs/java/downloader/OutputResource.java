// Stand-in for fetch2's OutputResourceWrapper (fetch2 is not served): the file a download is
// written into, at a chosen offset.
package downloader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class OutputResource {
    private final RandomAccessFile file;

    public OutputResource(File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        file = new RandomAccessFile(target, "rw");
    }

    public void seekTo(long offset) {
        try {
            file.seek(offset);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Writes the first count bytes of buffer at the current offset. */
    public void write(int count, byte[] buffer) {
        try {
            file.write(buffer, 0, count);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void close() {
        try {
            file.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
