package filters;

import java.io.File;
import java.io.FileFilter;

/**
 * Picks files in the cache directory by kind. Kind 1: decrypted EPUB copies
 * ("decrypted_epub_<time>.epub", written by OpenDecryptedEpubTask) left from earlier sessions.
 */
public final class CacheFileFilter implements FileFilter {
    public final int kind;

    public CacheFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean accept(File file) {
        switch (kind) {
            case 1:
            default:
                String name = file.getName();
                return file.isFile() && name.startsWith("decrypted_epub_") && name.endsWith(".epub");
        }
    }
}
