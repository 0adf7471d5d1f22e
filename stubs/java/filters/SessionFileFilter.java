// Stand-in for an R8-merged Firebase Crashlytics file-name filter (firebase-crashlytics internals,
// not served here); kind 4 takes the files of the sessions whose id prefixes it holds.
package filters;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Set;

public final class SessionFileFilter implements FilenameFilter {
    public final int kind;
    public final Set<String> prefixes;

    public SessionFileFilter(int kind, Set<String> prefixes) {
        this.kind = kind;
        this.prefixes = prefixes;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.length() >= 35 && prefixes.contains(name.substring(0, 35));
    }
}
