// Stand-in for the measurement API's bundle receiver (R8-minified as
// gms.internal.measurement.i4_2; IBundleReceiver, play-services-measurement is not served).
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public interface i4_2 {
    void e(Bundle bundle);
}
