/*
 * Animation listener for the end of an animation: it calls c() on the held child view, then clears
 * the owning PaymentLock's animating flag.
 */
package app.loading;

import android.view.animation.Animation;

public final class AnimationEndHide extends EmptyAnimationListener {
    public final PaymentLock owner;
    public final com.alipay.sdk.m.c0.e_2 child;

    public AnimationEndHide(PaymentLock paymentLock, com.alipay.sdk.m.c0.e_2 view) {
        this.owner = paymentLock;
        this.child = view;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        child.c();
        owner.animating = false;
    }
}
