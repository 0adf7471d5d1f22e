// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl,
// not served here; R8 names in the app): only the members the app's MeasurementTask uses.
package app.core2;

/** A component that is prepared before its delayed work runs, on its scheduler. */
public interface DeviceComponent {
    void prepare();

    TaskScheduler getScheduler();
}
