/*
 * Keeps one app-wide instance, made on the first getInstance call. The constructor creates the
 * queue through getRequestQueue and builds the image loader on that queue, so image loads and
 * other requests share it.
 */
package app.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import app.tls.RequestQueueFactory;

/**
 * The app-wide Volley request queue, created once from the application context, with the image
 * loader that the network image views share (bitmaps kept in a small memory cache).
 */
public class AudioPlayer {

    private static AudioPlayer instance;

    public RequestQueue requestQueue;

    public final Context context;

    public ImageLoader imageLoader;

    private AudioPlayer(Context context) {
        // The application context is kept so the long-lived instance holds on to no activity.
        this.context = context.getApplicationContext();
        this.requestQueue = getRequestQueue();
        this.imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // sizeOf is not overridden, so this LruCache counts entries: at most 20 bitmaps, with
            // the least recently used dropped first.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so two first calls cannot create two instances; the context passed on any later
     * call is ignored.
     */
    public static synchronized AudioPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayer(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = RequestQueueFactory.create(context);
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
