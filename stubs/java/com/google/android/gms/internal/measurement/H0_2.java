// Stand-in for the binder proxy of the Play Install Referrer service (R8-minified as
// gms.internal.measurement.H0_2; not served).
package com.google.android.gms.internal.measurement;

import android.os.IBinder;

public class H0_2 extends a_2 implements u0_2 {
    public static final String DESCRIPTOR = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";

    public H0_2(IBinder remote) {
        super(remote, DESCRIPTOR);
    }
}
