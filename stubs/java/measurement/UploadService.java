// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl, not
// served here; R8 names in the app). Only the members the app's merged runnable calls.
package measurement;

import java.util.ArrayDeque;

/** The upload service: its components, set up once, and the queue of work they run. */
public class UploadService {
    public final AppContext app;
    public UploadDatabase database;
    public ServiceListener listener;
    public UploadValidator validator;
    public ConfigContext config;
    public ProtoUtils protoUtils;
    public UploadClient client;
    public UploadAlarm alarm;
    public int initializedCount;
    public int expectedCount = 5;
    public boolean initialized;
    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    private final Store store = new Store();

    public UploadService(AppContext app) {
        this.app = app;
    }

    public Store getStore() {
        return store;
    }

    /** Runs the queued work, once the components are set up. */
    public void processQueue() {
        if (!initialized) {
            return;
        }
        Runnable next;
        while ((next = queue.poll()) != null) {
            next.run();
        }
    }

    public static final class Store {
        public boolean prepared;

        public void prepare() {
            prepared = true;
        }
    }
}
