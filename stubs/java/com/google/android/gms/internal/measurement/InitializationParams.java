// Stand-in for the InitializationParams of play-services-measurement (R8-minified as
// gms.internal.measurement.e_2 in the app): extras is the bundle of startup options.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public final class InitializationParams {
    public final Bundle extras;

    public InitializationParams(Bundle extras) {
        this.extras = extras;
    }
}
