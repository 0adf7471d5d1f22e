// Stand-in for the Firebase measurement library's context (play-services-measurement, internal and
// minified as app.core2.Z_2 in the app, no served release has it): whether measurement is on, and
// flags its feature flags.
package app.core2;

import java.util.HashSet;
import java.util.Set;

public class MeasurementContext {
    public boolean enabled = true;
    public final Flags flags = new Flags();

    public boolean isEnabled() { return enabled; }

    public static class Flags {
        public final Set<Object> on = new HashSet<>();

        /** Whether the flag is on for the app id (null for this app). */
        public boolean isEnabled(String appId, Object flag) { return on.contains(flag); }
    }
}
