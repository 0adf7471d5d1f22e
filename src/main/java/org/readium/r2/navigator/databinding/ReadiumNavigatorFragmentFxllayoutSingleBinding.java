/*
 * Typed handle to the single-page fixed-layout view tree: the root R2FXLLayout and its
 * webViewSingle web view. Both inflate overloads end in bind, so a returned binding always holds a
 * non-null web view.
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

public final class ReadiumNavigatorFragmentFxllayoutSingleBinding implements ViewBinding {

    private final R2FXLLayout rootView;

    public final R2FXLLayout r2FXLLayout;

    public final R2BasicWebView webViewSingle;

    private ReadiumNavigatorFragmentFxllayoutSingleBinding(R2FXLLayout r2FXLLayout, R2FXLLayout r2FXLLayout2, R2BasicWebView webViewSingle) {
        this.rootView = r2FXLLayout;
        this.r2FXLLayout = r2FXLLayout2;
        this.webViewSingle = webViewSingle;
    }

    public static ReadiumNavigatorFragmentFxllayoutSingleBinding bind(View view) {
        // The root is cast before the lookup, so a root of another type fails with
        // ClassCastException even when the web view exists. The same root object then fills both
        // rootView and r2FXLLayout.
        R2FXLLayout r2FXLLayout = (R2FXLLayout) view;
        int webViewSingle = R.id.webViewSingle;
        R2BasicWebView webView = (R2BasicWebView) ReaderUtils.findViewInChildren(view, webViewSingle);
        if (webView != null) {
            return new ReadiumNavigatorFragmentFxllayoutSingleBinding(r2FXLLayout, r2FXLLayout, webView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(webViewSingle)));
    }

    public static ReadiumNavigatorFragmentFxllayoutSingleBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates with attachToParent false so that the parent only supplies layout parameters, then
     * adds the view itself when b is true. b may be true only with a non-null viewGroup.
     */
    public static ReadiumNavigatorFragmentFxllayoutSingleBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean b) {
        View view = layoutInflater.inflate(R.layout.readium_navigator_fragment_fxllayout_single, viewGroup, false);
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
