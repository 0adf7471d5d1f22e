/*
 * Client-side Binder proxy around a remote IBinder. transact sends a request parcel with the given
 * code synchronously (flags 0) and hands the reply back, leaving it for the caller to recycle.
 */
package ipc.proxy;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class RemoteServiceProxy
implements RemoteService,
IInterface {
    public final IBinder binder;

    public RemoteServiceProxy(IBinder iBinder) {
        this.binder = iBinder;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    // Sends the request and returns the reply; the request parcel is always recycled.
    public final Parcel transact(Parcel parcel, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            IBinder iBinder = this.binder;
            iBinder.transact(code, parcel, reply, 0);
            // readException rethrows any exception the remote side wrote into the reply. On a
            // RuntimeException the reply is recycled here before the exception is rethrown.
            reply.readException();
        }
        catch (RuntimeException exception) {
            reply.recycle();
            throw exception;
        }
        finally {
            parcel.recycle();
        }
        return reply;
    }
}
