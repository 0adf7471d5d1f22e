/*
 * Typed handle to the pager screen: a ConstraintLayout root and the R2ViewPager named
 * resourcePager inside it. inflate creates the tree from its layout and delegates to bind. bind
 * throws NullPointerException naming the missing ID when the pager is not found.
 */
package org.readium.r2.navigator.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util5.ReaderUtils;

import org.readium.r2.navigator.R;
import org.readium.r2.navigator.pager.R2ViewPager;

public final class ReadiumNavigatorViewpagerBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    public final ConstraintLayout constraint;

    public final R2ViewPager resourcePager;

    private ReadiumNavigatorViewpagerBinding(ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2, R2ViewPager resourcePager) {
        this.rootView = constraintLayout;
        this.constraint = constraintLayout2;
        this.resourcePager = resourcePager;
    }

    public static ReadiumNavigatorViewpagerBinding bind(View view) {
        // The constraint field is the root itself, not a separate child, because bind passes the
        // cast root for both constructor arguments.
        ConstraintLayout constraintLayout = (ConstraintLayout) view;
        int resourcePager = R.id.resourcePager;
        R2ViewPager pager = (R2ViewPager) ReaderUtils.findViewInChildren(view, resourcePager);
        if (pager != null) {
            return new ReadiumNavigatorViewpagerBinding(constraintLayout, constraintLayout, pager);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(resourcePager)));
    }

    /**
     * With a null parent the inflater cannot apply the root's layout parameters from XML; use the
     * three-argument overload when a parent is known.
     */
    public static ReadiumNavigatorViewpagerBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ReadiumNavigatorViewpagerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean b) {
        View view = layoutInflater.inflate(R.layout.readium_navigator_viewpager, viewGroup, false);
        if (b) {
            viewGroup.addView(view);
        }
        return bind(view);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
