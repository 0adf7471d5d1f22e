/*
 * Reacts to the start and end of splash animations on the login screen, with the index given at
 * construction choosing the path. For index 0, when its animation ends, the splash background's
 * animation is cleared and the background-jitter animation is restarted. For any other index, the
 * background fades out when the animation starts, and when it ends the login box is shown and the
 * logo's animation is replaced.
 */
package app.holder;

import android.view.animation.Animation;

import com.ralravik.eclass.login.LoginActivity;

public final class FadeAnimationListener implements Animation.AnimationListener {
    public final int index;
    public final LoginActivity activity;

    public FadeAnimationListener(int index, LoginActivity activity) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (index) {
            case 0: {
                LoginActivity.splashBackground.clearAnimation();
                LoginActivity.splashBackground.startAnimation(activity.backgroundJitter);
                return;
            }
            default: {
                LoginActivity.showLoginBox();
                activity.logoImage.clearAnimation();
                activity.logoImage.setAnimation(activity.logoJitterSet);
            }
        }
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        switch (index) {
            case 0: {
                return;
            }
            default: {
                // Fades the background to fully transparent over 1500 ms, starting at the same
                // moment as the animation this listener watches.
                LoginActivity.splashBackground.animate().alpha(0.0F).setDuration(1500L);
            }
        }
    }
}
