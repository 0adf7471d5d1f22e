package diskcache;

import java.io.File;

import load.CacheKey;
import storage.DataWriter;

/** A disk cache of files by key. */
public interface DiskCacheStore {
    File getFile(CacheKey key);

    void put(CacheKey key, DataWriter writer);

    void clear();
}
