package downloads;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** Extra key-value pairs that travel with a download. */
public final class ExtraData implements Serializable {
    public final Map<String, String> map;

    public ExtraData(Map<String, String> map) {
        this.map = new LinkedHashMap<>(map);
    }
}
