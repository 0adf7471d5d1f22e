// Stand-in for Readium kotlin-toolkit (not served here): the navigator library's R class. Its
// layouts and ids live in the app's resources (src/main/res/layout/readium_navigator_*.xml), so
// each entry is the app's own id.
package org.readium.r2.navigator;

public final class R {
    private R() {}

    public static final class id {
        private id() {}
        public static final int firstWebView = com.ralravik.eclass.R.id.firstWebView;
        public static final int secondWebView = com.ralravik.eclass.R.id.secondWebView;
        public static final int webViewSingle = com.ralravik.eclass.R.id.webViewSingle;
        public static final int resourcePager = com.ralravik.eclass.R.id.resourcePager;
        public static final int imageView = com.ralravik.eclass.R.id.imageView;
        public static final int webView = com.ralravik.eclass.R.id.webView;
    }

    public static final class layout {
        private layout() {}
        public static final int readium_navigator_fragment_fxllayout_double = com.ralravik.eclass.R.layout.readium_navigator_fragment_fxllayout_double;
        public static final int readium_navigator_fragment_fxllayout_single = com.ralravik.eclass.R.layout.readium_navigator_fragment_fxllayout_single;
        public static final int readium_navigator_viewpager = com.ralravik.eclass.R.layout.readium_navigator_viewpager;
        public static final int readium_navigator_viewpager_fragment_cbz = com.ralravik.eclass.R.layout.readium_navigator_viewpager_fragment_cbz;
        public static final int readium_navigator_viewpager_fragment_epub = com.ralravik.eclass.R.layout.readium_navigator_viewpager_fragment_epub;
    }
}
