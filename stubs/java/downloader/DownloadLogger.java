// Stand-in for fetch2's FetchLogger (fetch2 is not served): writes to the Android log.
package downloader;

import android.util.Log;

public class DownloadLogger {
    private final String tag;

    public DownloadLogger(String tag) {
        this.tag = tag;
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void error(String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
