package app.common;

import android.content.Context;

import com.android.volley.Request;

import app.audio.AudioPlayer;
import app.model2.AppUtils;

/**
 * Shared helpers for building SQL text and sending requests.
 */
public final class CommonUtils {

    private CommonUtils() {}

    /** Appends value, with its single quotes doubled for SQL, then the separator. */
    public static StringBuilder appendWithSeparator(StringBuilder builder, String value, String separator) {
        builder.append(AppUtils.escapeSqlString(value));
        builder.append(separator);
        return builder;
    }

    /** Sends the request through the app-wide request queue. */
    public static void addToRequestQueue(Context context, Request<?> request) {
        AudioPlayer.getInstance(context).addToRequestQueue(request);
    }
}
