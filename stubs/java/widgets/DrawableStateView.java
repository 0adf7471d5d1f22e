// Stand-in for an androidx widget internal (R8-named in the app): a view that refreshes its drawable
// state from a posted runnable.
package widgets;

import android.content.Context;
import android.view.View;

public class DrawableStateView extends View {
    public Runnable stateRunnable;

    public DrawableStateView(Context context) {
        super(context);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
    }
}
