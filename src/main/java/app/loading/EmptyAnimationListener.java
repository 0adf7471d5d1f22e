/*
 * Base animation listener whose start and repeat callbacks are final no-ops, so subclasses only
 * supply onAnimationEnd.
 */
package app.loading;

import android.view.animation.Animation;

public abstract class EmptyAnimationListener implements Animation.AnimationListener {
    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationStart(Animation animation) {
    }
}
