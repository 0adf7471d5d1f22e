/*
 * Implements one pre-draw listener that does one of three jobs, chosen by kind. Kind 0 makes a
 * coordinator layout re-run its child-change handling. Kind 1 updates a floating action button
 * when its view's rotation changed. Any other kind reports a measured view size to a size
 * determiner's pending callbacks. Every branch returns true, so drawing is never cancelled. The
 * size case holds its owner weakly and removes that owner's listener once the sizes have been
 * delivered.
 */
package app.coordinator;

import K5.FloatingActionButtonImpl;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayoutAccess;

import com.bumptech.glide.request.target.SizeReadyCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class PreDrawDispatcher implements ViewTreeObserver.OnPreDrawListener {
    public final int kind;
    /**
     * The type depends on kind: a CoordinatorLayout for 0, a FloatingActionButtonImpl for 1, and a
     * WeakReference to a size determiner for anything else.
     */
    public final Object target;

    /**
     * onPreDraw casts target without checking, so the kind must match the object. Any kind other
     * than 0 or 1 is treated as a WeakReference, so that case belongs with the size-determiner
     * constructor below.
     */
    public PreDrawDispatcher(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * The size determiner is held weakly so this listener does not keep it alive; once it is
     * collected, onPreDraw does nothing.
     */
    public PreDrawDispatcher(n4.SizeDeterminer sizeDeterminer) {
        this.kind = 2;
        this.target = new WeakReference<>(sizeDeterminer);
    }

    @Override
    public final boolean onPreDraw() {
        switch (this.kind) {
            case 0: {
                // Passes 0 as the event type to the layout's child-change routine.
                CoordinatorLayoutAccess.onChildViewsChanged((CoordinatorLayout) this.target, 0);
                return true;
            }
            case 1: {
                FloatingActionButtonImpl rotationUpdater = (FloatingActionButtonImpl) this.target;
                float rotation = rotationUpdater.view.getRotation();
                // updateFromViewRotation() runs only when the rotation actually changed since the last frame.
                if (rotationUpdater.rotation != rotation) {
                    rotationUpdater.rotation = rotation;
                    rotationUpdater.updateFromViewRotation();
                }
                return true;
            }
            default: {
                n4.SizeDeterminer sizeDeterminer = (n4.SizeDeterminer) ((WeakReference) this.target).get();
                if (sizeDeterminer != null) {
                    ArrayList callbacks = sizeDeterminer.callbacks;
                    if (!callbacks.isEmpty()) {
                        View view = sizeDeterminer.view;
                        // Total horizontal padding, passed to getTargetDimen along with the
                        // current width and the layout width. A missing LayoutParams counts as a
                        // layout width of 0.
                        int paddingRight = view.getPaddingRight() + view.getPaddingLeft();
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        int layoutWidth = layoutParams != null ? layoutParams.width : 0;
                        int width = sizeDeterminer.getTargetDimen(view.getWidth(), layoutWidth, paddingRight);
                        int paddingBottom = view.getPaddingBottom() + view.getPaddingTop();
                        ViewGroup.LayoutParams layoutParams1 = view.getLayoutParams();
                        int layoutHeight = layoutParams1 != null ? layoutParams1.height : 0;
                        int height = sizeDeterminer.getTargetDimen(view.getHeight(), layoutHeight, paddingBottom);
                        // Each dimension must be positive or Integer.MIN_VALUE, and MIN_VALUE is
                        // passed to the callbacks as is. Example: width 0 with height 100 delivers
                        // nothing, and a later frame tries again.
                        if ((width > 0 || width == Integer.MIN_VALUE) && (height > 0 || height == Integer.MIN_VALUE)) {
                            // The loop walks a copy, so a callback that adds to or removes from
                            // the list does not disturb the iteration.
                            for (Iterator iterator = new ArrayList<>(callbacks).iterator(); iterator.hasNext();) {
                                SizeReadyCallback cb = (SizeReadyCallback) iterator.next();
                                cb.onSizeReady(width, height);
                            }
                            ViewTreeObserver observer = view.getViewTreeObserver();
                            // removeOnPreDrawListener throws on an observer that is no longer
                            // alive, which is why isAlive is checked first.
                            if (observer.isAlive()) {
                                observer.removeOnPreDrawListener(sizeDeterminer.layoutListener);
                            }
                            // With the listener reference and the callback list cleared, a later
                            // pre-draw with no new callbacks does nothing here.
                            sizeDeterminer.layoutListener = null;
                            callbacks.clear();
                        }
                    }
                }
                return true;
            }
        }
    }
}
