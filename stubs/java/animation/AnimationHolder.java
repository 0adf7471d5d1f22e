// Stand-in for RecyclerView's FastScroller fade state (androidx.recyclerview's FastScroller is
// package-private and keeps these in private fields; its hide runnable is merged into
// app.background.TaskDispatcher case 5): the show/hide animation state and its animator.
package animation;

import android.animation.ValueAnimator;

public class AnimationHolder {
    /** 0 out, 1 fading in, 2 in, 3 fading out. */
    public int animationState;
    public final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
}
