// Stand-in for the Play Install Referrer service interface, IGetInstallReferrerService (R8-minified
// as gms.internal.measurement.u0_2 in the app; not served).
package com.google.android.gms.internal.measurement;

public interface IGetInstallReferrerService extends android.os.IInterface {
}
