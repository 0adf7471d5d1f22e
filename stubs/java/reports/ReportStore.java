// Stand-in for Firebase Crashlytics' report file store (firebase-crashlytics internals, not served
// here): the folder of session report files.
package reports;

import java.io.File;
import java.io.FilenameFilter;

public class ReportStore {
    public final File directory;

    public ReportStore(File directory) {
        this.directory = directory;
    }

    /** The store's files that the filter takes; none when the folder can't be read. */
    public File[] listFiles(FilenameFilter filter) {
        File[] files = directory.listFiles(filter);
        return files != null ? files : new File[0];
    }
}
