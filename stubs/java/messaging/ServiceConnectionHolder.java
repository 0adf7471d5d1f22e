// Stand-in for androidx.media's MediaBrowserServiceCompat connection internals (androidx.media is not
// on the class path; its ServiceBinderImpl's disconnect runnable is merged into
// app.background.TaskDispatcher case 1): a service's connections keyed by the client's binder, and
// the client's callbacks.
package messaging;

import android.os.IBinder;
import android.os.Messenger;

import java.util.HashMap;

public class ServiceConnectionHolder {
    public final Service service;
    public final Callbacks callbacks;

    public ServiceConnectionHolder(Service service, Callbacks callbacks) {
        this.service = service;
        this.callbacks = callbacks;
    }

    public static class Service {
        /** The open connections, keyed by each client's binder. */
        public final HashMap<IBinder, Object> connections = new HashMap<>();
    }

    public static class Callbacks {
        public final Messenger messenger;

        public Callbacks(Messenger messenger) {
            this.messenger = messenger;
        }
    }
}
