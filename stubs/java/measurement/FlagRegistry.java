// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl, not
// served here; R8 names in the app). Only the members the app's merged runnable calls.
package measurement;

/** Flags of the engine. */
public final class FlagRegistry {
    public static final Object backgroundFlag = "measurement.background";
    public static final Object engagementFlag = "measurement.engagement";
}
