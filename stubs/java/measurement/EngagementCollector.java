// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl, not
// served here; R8 names in the app). Only the members the app's merged runnable calls.
package measurement;

/** Collects pending engagement data before it is logged. */
public class EngagementCollector {
    public int collected;

    public void collect() {
        collected++;
    }
}
