// Stand-in for a startup tracer of a library (an R8-merged singleton that MeasurementTask kind 3
// marks as started once the first frame is drawn).
package app.album;

import java.util.concurrent.atomic.AtomicBoolean;

public final class StartupTracer {
    private static final StartupTracer INSTANCE = new StartupTracer();

    public final AtomicBoolean started = new AtomicBoolean();

    public static StartupTracer getInstance() {
        return INSTANCE;
    }
}
