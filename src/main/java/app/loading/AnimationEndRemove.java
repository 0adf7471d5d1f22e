/*
 * Animation listener that acts when an animation ends. It detaches the held child view from its
 * PaymentLock container, removes the entry for the given tag from the container's title bar, and
 * clears the animating flag.
 */
package app.loading;

import android.view.animation.Animation;

public final class AnimationEndRemove extends EmptyAnimationListener {
    public final PaymentLock container;
    public final com.alipay.sdk.m.c0.e_2 child;
    public final String tag;

    public AnimationEndRemove(PaymentLock paymentLock, com.alipay.sdk.m.c0.e_2 view, String str) {
        this.container = paymentLock;
        this.child = view;
        this.tag = str;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        com.alipay.sdk.m.c0.e_2 view = this.child;
        PaymentLock paymentLock = this.container;
        paymentLock.removeView(view);
        paymentLock.titleBar.remove(this.tag);
        // The flag is cleared last, after the view and the title entry are gone, so it stays set
        // for the whole removal.
        paymentLock.animating = false;
    }
}
