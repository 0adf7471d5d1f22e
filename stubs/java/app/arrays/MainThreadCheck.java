// Stand-in for a library's main-thread check (an R8-outlined helper).
package app.arrays;

import android.os.Looper;

public final class MainThreadCheck {
    /** Throws unless called on the main thread. */
    public static void verifyState() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main thread");
        }
    }
}
