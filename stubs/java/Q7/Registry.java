// Stand-in for an R8-minified registry (Q7.g_2 in the app; library internal, not served): entries
// by key (entriesByKey) and in the order they were added (entries).
package Q7;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Registry {
    public final Map<RegistryKey, RegistryEntry> entriesByKey = new HashMap<>();
    public final List<RegistryEntry> entries = new ArrayList<>();
}
