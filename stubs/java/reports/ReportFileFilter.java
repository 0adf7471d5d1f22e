// Stand-in for an R8-merged Firebase Crashlytics file-name filter (firebase-crashlytics internals,
// not served here); kind 3 takes the session report files (".cls" names).
package reports;

import java.io.File;
import java.io.FilenameFilter;

public final class ReportFileFilter implements FilenameFilter {
    public final int kind;

    public ReportFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".cls");
    }
}
