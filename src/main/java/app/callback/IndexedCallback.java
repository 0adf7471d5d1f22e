package app.callback;

import android.os.SystemClock;

import com.google.android.datatransport.runtime.time.Clock;

/** A clock; kind 5 counts the time since boot, which does not jump when the wall clock is set. */
public final class IndexedCallback implements Clock {
    public final int kind;

    public IndexedCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public long getTime() {
        return kind == 5 ? SystemClock.elapsedRealtime() : System.currentTimeMillis();
    }
}
