package maps;

import java.util.LinkedHashMap;
import java.util.Map;

/** Map helpers shared by the download code. */
public final class MapConversions {
    private MapConversions() {
    }

    /** A copy that keeps the entries in their order; later changes to the source don't show. */
    public static <K, V> Map<K, V> toMap(Map<? extends K, ? extends V> map) {
        return new LinkedHashMap<>(map);
    }
}
