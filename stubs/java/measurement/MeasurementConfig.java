// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl, not
// served here; R8 names in the app). Only the members the app's merged runnable calls.
package measurement;

import java.util.HashSet;
import java.util.Set;

/** Which engine flags are on, whether tracking is off, and who is told of the service. */
public class MeasurementConfig {
    public final Set<Object> enabledFlags = new HashSet<>();
    public boolean trackingDisabled;
    public ServiceListener listener;

    public boolean isEnabled(String appId, Object flag) {
        return enabledFlags.contains(flag);
    }

    public boolean isTrackingDisabled() {
        return trackingDisabled;
    }
}
