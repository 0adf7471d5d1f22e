// Stand-in for Readium kotlin-toolkit (not served here): the WebView its navigators render
// resources in. Here a plain WebView.
package org.readium.r2.navigator

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

open class R2BasicWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    /** Handles a tap at ([x], [y]); the plain stand-in lets the page handle it. */
    open fun onTap(x: Float, y: Float): Boolean = false

    companion object {
        /** evaluateJavascript result callback: hands the result on to [callback]. */
        @JvmStatic
        fun a(callback: Function1<*, *>?, result: String?) {
            @Suppress("UNCHECKED_CAST")
            (callback as Function1<Any?, Any?>?)?.invoke(result)
        }
    }
}

/** Stand-in for Readium's reflowable EPUB WebView. */
open class R2WebView(context: Context, attrs: AttributeSet?) : R2BasicWebView(context, attrs)
