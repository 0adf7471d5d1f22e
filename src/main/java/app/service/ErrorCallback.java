package app.service;

import android.os.Bundle;
import android.os.IBinder;

import app.core2.ServiceClient;

/**
 * The result of a connection attempt, posted to a client's handler: the status code (0 on
 * success), the service's binder if one came, and any extra resolution data.
 */
public class ErrorCallback {

    public final ServiceClient client;
    public final int statusCode;
    public final IBinder service;
    public final Bundle resolution;

    public ErrorCallback(ServiceClient client, int statusCode, IBinder service, Bundle resolution) {
        this.client = client;
        this.statusCode = statusCode;
        this.service = service;
        this.resolution = resolution;
    }
}
