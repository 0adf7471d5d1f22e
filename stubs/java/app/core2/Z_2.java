// Stand-in for the Firebase measurement library's context (play-services-measurement, internal and
// minified, no served release has it): whether measurement is on, and g its feature flags.
package app.core2;

import java.util.HashSet;
import java.util.Set;

public class Z_2 {
    public boolean enabled = true;
    public final Flags g = new Flags();

    public boolean d() { return enabled; }

    public static class Flags {
        public final Set<Object> on = new HashSet<>();

        /** Whether the flag is on for the app id (null for this app). */
        public boolean v0(String appId, Object flag) { return on.contains(flag); }
    }
}
