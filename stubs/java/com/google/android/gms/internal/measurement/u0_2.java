// Stand-in for the Play Install Referrer service interface (R8-minified as
// gms.internal.measurement.u0_2; IGetInstallReferrerService, not served).
package com.google.android.gms.internal.measurement;

public interface u0_2 extends android.os.IInterface {
}
