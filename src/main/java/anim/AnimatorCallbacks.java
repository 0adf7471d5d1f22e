package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.media.TaskHelper;

/**
 * Animator listener of a TaskHelper. Kind 1 (state animations): the animation that ends is no
 * longer the running one (kept in the helper's second).
 */
public final class AnimatorCallbacks extends AnimatorListenerAdapter {
    public final TaskHelper owner;
    public final int kind;

    public AnimatorCallbacks(TaskHelper owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (kind == 1 && owner.second == animation) {
            owner.second = null;
        }
    }
}
