// Stand-in for Firebase Crashlytics' CommonUtils (minified r6.f_2): c closes a stream, dropping an
// error while closing (a null stream is skipped).
package r6;

import java.io.Closeable;
import java.io.IOException;

public final class f_2 {
    private f_2() {
    }

    public static void c(Closeable closeable) {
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
