// Stand-in for the listener inside Glide's SingletonConnectivityReceiver (an anonymous class
// there): hands a connectivity change to every listener the receiver holds.
package app.dispatch4;

import com.bumptech.glide.manager.ConnectivityMonitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ReceiverConnectivityListener implements ConnectivityMonitor.ConnectivityListener {
    private final PayloadDispatcher receiver;

    public ReceiverConnectivityListener(PayloadDispatcher receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        List<ConnectivityMonitor.ConnectivityListener> listeners;
        synchronized (receiver) {
            listeners = new ArrayList<>((Collection<ConnectivityMonitor.ConnectivityListener>) receiver.extra);
        }
        for (ConnectivityMonitor.ConnectivityListener listener : listeners) {
            listener.onConnectivityChanged(isConnected);
        }
    }
}
