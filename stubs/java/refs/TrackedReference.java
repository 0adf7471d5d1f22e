// Stand-in for Glide's ActiveResources.ResourceWeakReference (package-private in
// com.bumptech.glide.load.engine): a weak reference to an active resource, queued when it is
// collected.
package refs;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class TrackedReference extends WeakReference<Object> {
    public TrackedReference(Object referent, ReferenceQueue<Object> queue) {
        super(referent, queue);
    }
}
