// Stand-in for the InitializationParams of play-services-measurement (an R8 name in the app): g is
// the bundle of startup options.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public final class e_2 {
    public final Bundle g;

    public e_2(Bundle g) {
        this.g = g;
    }
}
