// Stand-in for the binder proxy of the Play Install Referrer service (R8-minified as
// gms.internal.measurement.H0_2 in the app; not served).
package com.google.android.gms.internal.measurement;

import android.os.IBinder;

public class IGetInstallReferrerServiceProxy extends BaseProxy implements IGetInstallReferrerService {
    public static final String DESCRIPTOR = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";

    public IGetInstallReferrerServiceProxy(IBinder remote) {
        super(remote, DESCRIPTOR);
    }
}
