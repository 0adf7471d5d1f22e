package archive;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** An entry found in an opened archive. */
public final class ZipLocation {
    public final ZipFile zipFile;
    public final ZipEntry entry;

    public ZipLocation(ZipFile zipFile, ZipEntry entry) {
        this.zipFile = zipFile;
        this.entry = entry;
    }
}
