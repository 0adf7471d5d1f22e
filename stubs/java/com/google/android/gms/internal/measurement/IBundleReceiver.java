// Stand-in for the measurement API's bundle receiver, IBundleReceiver (R8-minified as
// gms.internal.measurement.i4_2 in the app; play-services-measurement is not served).
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public interface IBundleReceiver {
    void send(Bundle bundle);
}
