// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl,
// not served here; R8 names in the app): only the members the app's MeasurementTask uses.
package app.core2;

import com.google.android.gms.internal.measurement.InitializationParams;

/** What the engine was started with: when, and its options (may be null). */
public class InitConfig {
    public final long initTime;
    public final InitializationParams options;

    public InitConfig(long initTime, InitializationParams options) {
        this.initTime = initTime;
        this.options = options;
    }
}
