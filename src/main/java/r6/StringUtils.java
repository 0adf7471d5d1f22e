package r6;

import android.content.Context;

import java.util.Map;

/** String resource helpers. */
public final class StringUtils {
    private StringUtils() {}

    /** Puts the text of string resource {@code resId} into {@code map} under {@code key}. */
    public static void putString(Context context, int resId, Map map, String key) {
        map.put(key, context.getResources().getString(resId));
    }
}
