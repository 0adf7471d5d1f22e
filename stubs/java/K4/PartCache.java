// Stand-in for android-pdf-viewer's CacheManager (minified package K4): rendered thumbnails and
// page parts, at most 120 parts held.
package K4;

import N4.RenderedPart;

import java.util.ArrayList;
import java.util.PriorityQueue;

public class PartCache {
    public final Object lock = new Object();
    public final ArrayList<RenderedPart> thumbnails = new ArrayList<>();
    public final PriorityQueue<RenderedPart> activeParts = new PriorityQueue<>(120, (a, b) -> Integer.compare(a.page, b.page));

    /** Drops the oldest parts until there is room for one more. */
    public void makeFreeSpace() {
        synchronized (lock) {
            while (activeParts.size() >= 120) {
                activeParts.poll().bitmap.recycle();
            }
        }
    }
}
