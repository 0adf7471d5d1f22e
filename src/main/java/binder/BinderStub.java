/*
 * Base for a local Binder service object that registers itself under a descriptor and routes each
 * incoming transaction. Codes above 0xffffff go to Binder first. User codes must carry the
 * matching interface token, or enforceInterface throws. Anything still unhandled goes to
 * handleLocal, which subclasses override and which returns false by default.
 */
package binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderStub extends Binder implements IInterface {
    public BinderStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    public boolean handleLocal(int code, Parcel data, Parcel reply) {
        return false;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled = false;
        // Codes above the user transaction range are left to Binder itself.
        if (code > 0xffffff) {
            handled = super.onTransact(code, data, reply, flags);
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }
        if (handled) {
            return true;
        }
        return handleLocal(code, data, reply);
    }
}
