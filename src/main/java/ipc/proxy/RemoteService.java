package ipc.proxy;

import android.os.IInterface;

/**
 * A remote service reached through a binder; RemoteServiceProxy is its client side.
 */
public interface RemoteService extends IInterface {
}
