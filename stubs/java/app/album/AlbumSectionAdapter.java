// Stand-in for a startup tracer of a library (an R8-merged singleton that MeasurementTask kind 3
// marks as started once the first frame is drawn).
package app.album;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AlbumSectionAdapter {
    private static final AlbumSectionAdapter INSTANCE = new AlbumSectionAdapter();

    public final AtomicBoolean started = new AtomicBoolean();

    public static AlbumSectionAdapter getInstance() {
        return INSTANCE;
    }
}
