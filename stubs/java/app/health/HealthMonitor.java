// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl,
// not served here; R8 names in the app): only the members the app's MeasurementTask uses.
package app.health;

/** The keys and window of the engine's health counter. */
public class HealthMonitor {
    public Object store;
    public String startKey;
    public String countKey;
    public String valueKey;
    public long window;
}
