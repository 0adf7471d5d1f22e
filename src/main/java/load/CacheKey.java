package load;

/** Names one cached item. */
public interface CacheKey {
}
