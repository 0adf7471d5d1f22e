/*
 * Typed handle to an EPUB page view tree: a CoordinatorLayout root holding an R2WebView with ID
 * webView. inflate builds the tree from its layout and passes it to bind, which returns only when
 * the web view is found.
 */
package org.readium.r2.navigator.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.util5.ReaderUtils;

import org.readium.r2.navigator.R;
import org.readium.r2.navigator.R2WebView;

public final class ReadiumNavigatorViewpagerFragmentEpubBinding implements ViewBinding {

    private final CoordinatorLayout rootView;

    public final R2WebView webView;

    private ReadiumNavigatorViewpagerFragmentEpubBinding(CoordinatorLayout coordinatorLayout, R2WebView webView) {
        this.rootView = coordinatorLayout;
        this.webView = webView;
    }

    public static ReadiumNavigatorViewpagerFragmentEpubBinding bind(View view) {
        // Unlike the other bindings, the lookup happens before the root cast. A missing web view
        // is therefore reported as NullPointerException even when the root has the wrong type. A
        // found web view under a non-CoordinatorLayout root then fails with ClassCastException.
        int webView = R.id.webView;
        R2WebView boundWebView = (R2WebView) ReaderUtils.findViewInChildren(view, webView);
        if (boundWebView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(webView)));
        }
        return new ReadiumNavigatorViewpagerFragmentEpubBinding((CoordinatorLayout) view, boundWebView);
    }

    public static ReadiumNavigatorViewpagerFragmentEpubBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ReadiumNavigatorViewpagerFragmentEpubBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean b) {
        View view = layoutInflater.inflate(R.layout.readium_navigator_viewpager_fragment_epub, viewGroup, false);
        if (b) {
            viewGroup.addView(view);
        }
        return bind(view);
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
