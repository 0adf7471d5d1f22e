package app.core2;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import app.connection.ConnectionStatus;
import app.service.ServiceCallback;
import app.service.ServiceRequest;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A client bound to a remote service: once connected it asks the service broker for the service,
 * and its handler receives the answers for the current connection id.
 */
public class ServiceClient {

    /** The remote side that hands out the service. */
    public interface Broker {
        void getService(ServiceCallback callback, ServiceRequest request) throws RemoteException;
    }

    /** Told when the connection could not be made. */
    public interface FailureListener {
        void onFailed(ConnectionStatus status);
    }

    public final int serviceId;
    public final Context context;
    public final Handler handler;
    public final Object serviceLock = new Object();
    public final AtomicInteger connectionId = new AtomicInteger(0);
    public Broker serviceBroker;
    public FailureListener failureListener;

    public ServiceClient(Context context, Handler handler, int serviceId) {
        this.context = context;
        this.handler = handler;
        this.serviceId = serviceId;
    }
}
