package files;

import java.io.File;
import java.io.FilenameFilter;

/** Accepts the files whose name starts with the prefix (kind 0). */
public final class PrefixFilter implements FilenameFilter {
    public final int kind;
    public final String prefix;

    public PrefixFilter(int kind, String prefix) {
        this.kind = kind;
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith(prefix);
    }
}
