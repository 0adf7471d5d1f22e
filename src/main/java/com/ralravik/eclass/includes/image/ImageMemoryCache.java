package com.ralravik.eclass.includes.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Memory cache of the chat list's attachment pictures: a local file is decoded once (scaled down
 * to at most about 512 pixels a side) and kept by path, using at most an eighth of the heap.
 */
public final class ImageMemoryCache {

    private final LruCache<String, Bitmap> cache;

    public ImageMemoryCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /** Shows the picture at path in the view; a file that cannot be decoded leaves the view as it is. */
    public void loadBitmapFromLocalPathToImageView(String path, ImageView imageView) {
        if (path == null) {
            return;
        }
        Bitmap bitmap = cache.get(path);
        if (bitmap == null) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            int sample = 1;
            while (bounds.outWidth / (sample * 2) >= 512 && bounds.outHeight / (sample * 2) >= 512) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return;
            }
            cache.put(path, bitmap);
        }
        imageView.setImageBitmap(bitmap);
    }
}
