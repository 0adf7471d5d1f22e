// Stand-in for a library's network watcher (an R8-merged class unregistered by MeasurementTask
// kind 1): a default-network callback that remembers whether a network is up.
package app.measurement;

import android.net.ConnectivityManager;
import android.net.Network;

public final class NetworkWatcher extends ConnectivityManager.NetworkCallback {
    public final ConnectivityManager connectivityManager;
    public volatile boolean connected;

    public NetworkWatcher(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    @Override
    public void onAvailable(Network network) {
        connected = true;
    }

    @Override
    public void onLost(Network network) {
        connected = false;
    }
}
