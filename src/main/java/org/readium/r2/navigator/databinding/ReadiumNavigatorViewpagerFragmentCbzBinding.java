/*
 * Typed handle to a comic-page view tree: a ConstraintLayout root and a PhotoView with ID
 * imageView. bind requires the root to be a ConstraintLayout and the PhotoView to be found, and
 * throws otherwise. Both inflate overloads go through bind.
 */
package org.readium.r2.navigator.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util5.ReaderUtils;

import com.github.chrisbanes.photoview.PhotoView;

import org.readium.r2.navigator.R;

public final class ReadiumNavigatorViewpagerFragmentCbzBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    /**
     * Holds the ConstraintLayout root, the same object getRoot returns.
     */
    public final ConstraintLayout coordinatorLayout;

    public final PhotoView imageView;

    private ReadiumNavigatorViewpagerFragmentCbzBinding(ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2, PhotoView imageView) {
        this.rootView = constraintLayout;
        this.coordinatorLayout = constraintLayout2;
        this.imageView = imageView;
    }

    public static ReadiumNavigatorViewpagerFragmentCbzBinding bind(View view) {
        ConstraintLayout constraintLayout = (ConstraintLayout) view;
        int imageView = R.id.imageView;
        // A null lookup result means the layout lacks the view. The NullPointerException then
        // carries the resource name from getResourceName, in the package:id/imageView form.
        PhotoView photoView = (PhotoView) ReaderUtils.findViewInChildren(view, imageView);
        if (photoView != null) {
            return new ReadiumNavigatorViewpagerFragmentCbzBinding(constraintLayout, constraintLayout, photoView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(imageView)));
    }

    public static ReadiumNavigatorViewpagerFragmentCbzBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Attaching by hand after inflation lets the parent still supply layout parameters.
     */
    public static ReadiumNavigatorViewpagerFragmentCbzBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean b) {
        View view = layoutInflater.inflate(R.layout.readium_navigator_viewpager_fragment_cbz, viewGroup, false);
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
