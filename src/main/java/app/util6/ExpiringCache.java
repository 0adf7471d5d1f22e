/*
 * A process-wide string cache in one static map, where each entry expires one day after its last
 * put. put reuses or creates the entry object for a key and sets its value and timestamp under
 * that entry's lock before storing it. get returns the value while it is fresh; otherwise it
 * removes the entry, but only if the map still holds that same object.
 */
package app.util6;

import java.util.concurrent.ConcurrentHashMap;

public abstract class ExpiringCache {
    public static final ConcurrentHashMap entries = new ConcurrentHashMap<>();

    public static String get(String key) {
        ConcurrentHashMap map = entries;
        if (map == null) {
            return null;
        }
        CacheEntry entry = (CacheEntry) map.get(key);
        if (entry == null) {
            return null;
        }
        long createdAt = entry.createdAt;
        long ttl = entry.ttl;
        if (System.currentTimeMillis() - createdAt < ttl) {
            String value = entry.value;
            if (value != null) {
                return value;
            }
        }
        // Expired or empty entries are dropped on read, unless a put has refreshed them meanwhile.
        synchronized (entry) {
            if (entry.value == null || System.currentTimeMillis() - entry.createdAt >= entry.ttl) {
                map.remove(key, entry);
            }
        }
        return null;
    }

    public static void put(String key, String value) {
        // Null is stored as an empty string, so get returns null only for absent or expired keys.
        if (value == null) {
            value = "";
        }
        ConcurrentHashMap map = entries;
        CacheEntry entry = (CacheEntry) map.get(key);
        if (entry == null) {
            entry = new CacheEntry();
        }
        synchronized (entry) {
            entry.value = value;
            // Entries stay valid for one day.
            entry.ttl = 86400000L;
            entry.createdAt = System.currentTimeMillis();
        }
        map.put(key, entry);
    }
}
