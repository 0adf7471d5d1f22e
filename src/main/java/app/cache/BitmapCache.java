package app.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * An in-memory cache of decoded images by key (a path or URL), bounded by size in KiB (kind 1)
 * or by entry count (any other kind).
 */
public final class BitmapCache extends LruCache<String, Bitmap> {
    public final int kind;

    public BitmapCache(int maxSize, int kind) {
        super(maxSize);
        this.kind = kind;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return kind == 1 ? value.getByteCount() / 1024 : 1;
    }
}
