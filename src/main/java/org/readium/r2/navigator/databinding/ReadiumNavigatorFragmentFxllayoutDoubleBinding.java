/*
 * Typed handle to the double-page fixed-layout view tree: the root R2FXLLayout and two
 * R2BasicWebView children. Both inflate overloads build the tree from its layout resource and end
 * in bind. bind looks up both web views by ID and throws NullPointerException if either is absent,
 * so every returned binding holds non-null views.
 */
package org.readium.r2.navigator.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util5.ReaderUtils;

import org.readium.r2.navigator.R;
import org.readium.r2.navigator.R2BasicWebView;
import org.readium.r2.navigator.epub.fxl.R2FXLLayout;

public final class ReadiumNavigatorFragmentFxllayoutDoubleBinding implements ViewBinding {

    private final R2FXLLayout rootView;

    public final R2BasicWebView firstWebView;

    public final R2FXLLayout r2FXLLayout;

    public final R2BasicWebView secondWebView;

    /**
     * The root arrives twice, once for the private rootView and once for the public r2FXLLayout
     * field, so both refer to the same view.
     */
    private ReadiumNavigatorFragmentFxllayoutDoubleBinding(R2FXLLayout r2FXLLayout, R2BasicWebView firstWebView, R2FXLLayout r2FXLLayout2, R2BasicWebView secondWebView) {
        this.rootView = r2FXLLayout;
        this.firstWebView = firstWebView;
        this.r2FXLLayout = r2FXLLayout2;
        this.secondWebView = secondWebView;
    }

    public static ReadiumNavigatorFragmentFxllayoutDoubleBinding bind(View view) {
        // The local named secondWebView first holds the first view's ID and is overwritten only
        // once that view is found. The error message therefore names whichever lookup failed:
        // firstWebView if the first is missing, secondWebView otherwise.
        int secondWebView = R.id.firstWebView;
        R2BasicWebView firstWebView = (R2BasicWebView) ReaderUtils.findViewInChildren(view, secondWebView);
        if (firstWebView != null) {
            R2FXLLayout r2FXLLayout = (R2FXLLayout) view;
            secondWebView = R.id.secondWebView;
            R2BasicWebView webView = (R2BasicWebView) ReaderUtils.findViewInChildren(view, secondWebView);
            if (webView != null) {
                return new ReadiumNavigatorFragmentFxllayoutDoubleBinding(r2FXLLayout, firstWebView, r2FXLLayout, webView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(secondWebView)));
    }

    public static ReadiumNavigatorFragmentFxllayoutDoubleBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ReadiumNavigatorFragmentFxllayoutDoubleBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean b) {
        View view = layoutInflater.inflate(R.layout.readium_navigator_fragment_fxllayout_double, viewGroup, false);
        if (b) {
            viewGroup.addView(view);
        }
        return bind(view);
    }

    @Override
    public R2FXLLayout getRoot() {
        return rootView;
    }
}
