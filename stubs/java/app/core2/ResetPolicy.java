// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl,
// not served here; R8 names in the app): only the members the app's MeasurementTask uses.
package app.core2;

/** Whether the stored session is to be dropped at startup: asked for through the engine's preferences. */
public class ResetPolicy {
    public final AppContext owner;

    public ResetPolicy(AppContext owner) {
        this.owner = owner;
    }

    public boolean isEnabled() {
        return owner.flags.isEnabled(null, FlagRegistry.resetFlag);
    }

    public boolean shouldReset() {
        return owner.store.getPrefs() != null && owner.store.getPrefs().getBoolean("reset_analytics", false);
    }
}
