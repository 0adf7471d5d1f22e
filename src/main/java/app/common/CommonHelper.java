package app.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shared view helpers.
 */
public final class CommonHelper {

    private CommonHelper() {}

    /** Inflates layout with the inflater of the context of view. */
    public static View inflate(View view, int layout, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(view.getContext()).inflate(layout, root, attachToRoot);
    }
}
