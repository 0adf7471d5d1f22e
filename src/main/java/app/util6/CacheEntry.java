package app.util6;

/**
 * One value of ExpiringCache with the time it was stored and how long (ms) it stays valid.
 */
public final class CacheEntry {
    public String value;
    public long createdAt;
    public long ttl;
}
