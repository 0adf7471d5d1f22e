// Stand-in for Glide's FrameworkConnectivityMonitorPostApi24 (package-private there): tells the
// listener when the default network comes and goes, once registered.
package app.tasks;

import android.net.ConnectivityManager;
import android.net.Network;

import com.bumptech.glide.manager.ConnectivityMonitor;
import com.bumptech.glide.util.GlideSuppliers;

public final class FrameworkConnectivityMonitor {
    public final GlideSuppliers.GlideSupplier<?> connectivityManager;
    public final ConnectivityMonitor.ConnectivityListener listener;
    public boolean isConnected;

    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            changed(true);
        }

        @Override
        public void onLost(Network network) {
            changed(false);
        }
    };

    public FrameworkConnectivityMonitor(GlideSuppliers.GlideSupplier<?> connectivityManager, ConnectivityMonitor.ConnectivityListener listener) {
        this.connectivityManager = connectivityManager;
        this.listener = listener;
    }

    /**
     * Runs on the ConnectivityManager callback thread and tells the listener there, whereas
     * Glide's monitor first posts the change to the main thread.
     */
    private void changed(boolean connected) {
        if (connected != isConnected) {
            isConnected = connected;
            listener.onConnectivityChanged(connected);
        }
    }

    public boolean register() {
        ConnectivityManager manager = (ConnectivityManager) connectivityManager.get();
        isConnected = manager.getActiveNetwork() != null;
        try {
            manager.registerDefaultNetworkCallback(callback);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public void unregister() {
        ((ConnectivityManager) connectivityManager.get()).unregisterNetworkCallback(callback);
    }
}
