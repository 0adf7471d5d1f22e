package app.audio;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import app.tls.RequestQueueFactory;

/**
 * The app-wide Volley request queue, created once from the application context.
 */
public class AudioPlayer {

    private static AudioPlayer instance;

    public RequestQueue requestQueue;

    public final Context context;

    private AudioPlayer(Context context) {
        this.context = context.getApplicationContext();
        this.requestQueue = getRequestQueue();
    }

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

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
