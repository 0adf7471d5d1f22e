package app.service;

import android.os.IBinder;

import app.core2.ServiceClient;

/**
 * Receives the broker's answer for one connection of a client and posts it to the client's
 * handler, tagged with that connection id (what 0 means: the service is ready).
 */
public class ServiceCallback {

    public ServiceClient client;
    public final int connectionId;

    public ServiceCallback(ServiceClient client, int connectionId) {
        this.client = client;
        this.connectionId = connectionId;
    }

    public void onPostInitComplete(int statusCode, IBinder service) {
        ServiceClient target = client;
        if (target == null) {
            return;
        }
        target.handler.sendMessage(target.handler.obtainMessage(1, connectionId, -1,
                new ErrorCallback(target, statusCode, service, null)));
        client = null;
    }
}
