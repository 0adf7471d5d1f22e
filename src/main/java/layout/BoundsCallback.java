package layout;

import android.view.View;

/**
 * What a bounds check needs from the list it looks at: the parent's usable start and end, a child by
 * index, and a child's start and end on the same axis.
 */
public interface BoundsCallback {
    View childAt(int index);

    int parentStart();

    int parentEnd();

    int childStart(View view);

    int childEnd(View view);
}
