// Stand-in for Firebase Crashlytics' CommonUtils (R8-minified as r6.f_2 in the app): closeQuietly
// closes a stream, dropping an error while closing (a null stream is skipped).
package r6;

import java.io.Closeable;
import java.io.IOException;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }
}
