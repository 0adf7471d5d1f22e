package app.view.tree;

import android.view.View;

/** Keeps with a view the state it is animated from. */
public final class TreeUtils {
    private TreeUtils() {}

    /** Records state on view, before its animation starts. */
    public static void update(View view, Object state) {
        view.setTag(state);
    }
}
