// Stand-in for a Play services IPC internal (R8-named, not public in any served release): a client
// bound to a Messenger-based service, removed from the service's clients when it dies.
package ipc;

import android.os.IBinder;
import android.os.Messenger;

import java.util.HashMap;
import java.util.Map;

public final class ClientRecord {
    public final Service service;
    public final Client client;

    public ClientRecord(Service service, Client client) {
        this.service = service;
        this.client = client;
    }

    public static final class Service {
        public final Map<IBinder, Client> clients = new HashMap<>();
    }

    public static final class Client {
        public final Messenger messenger;

        public Client(Messenger messenger) {
            this.messenger = messenger;
        }
    }
}
