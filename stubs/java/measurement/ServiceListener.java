// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl, not
// served here; R8 names in the app). Only the members the app's merged runnable calls.
package measurement;

/** Told when the measurement service connects. */
public class ServiceListener {
    public boolean connected;
}
