// Stand-in for Volley's ImageLoader batching state (com.android.volley.toolbox.ImageLoader keeps it in
// private fields; its batch delivery runnable is merged into app.background.TaskDispatcher case 13):
// the batched responses waiting to be delivered, keyed by cache key, and the pending delivery task.
package audio;

import imagecache.BatchedImageRequest;

import java.util.HashMap;

public class ImageLoaderBatch {
    public final HashMap<String, BatchedImageRequest> pendingEntries = new HashMap<>();
    public Runnable pendingTask;
}
