// Stand-in for Readium kotlin-toolkit (not served here): the fragment of one reflowable resource,
// and the callbacks of its that the app's merged listener classes hand on to.
package org.readium.r2.navigator.pager

import android.graphics.PointF
import android.view.View
import android.view.WindowInsets
import android.webkit.WebView
import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Ref
import org.readium.r2.navigator.R2WebView

class R2EpubPageFragment : Fragment() {
    companion object {
        /** Window insets listener: pads the page by the system bars, insets passed on. */
        @JvmStatic
        fun D(fragment: R2EpubPageFragment, view: View, insets: WindowInsets): WindowInsets {
            @Suppress("DEPRECATION")
            view.setPadding(0, insets.systemWindowInsetTop, 0, insets.systemWindowInsetBottom)
            return insets
        }

        /** Long click on a reflowable page: not consumed, so text selection starts. */
        @JvmStatic
        fun E(view: View): Boolean = false

        /** Result of the script run once a page loaded: runs the follow-up when there is a result. */
        @JvmStatic
        fun G(webView: WebView, then: Function0<Unit>, value: String?) {
            if (value != null) then.invoke()
        }

        /** Tap on a page at [point]: handed to the WebView. */
        @JvmStatic
        fun J(webView: R2WebView, view: View, point: PointF): Boolean = webView.onTap(point.x, point.y)
    }
}

/** Top-level callbacks of the page fragment file. */
object R2EpubPageFragmentKt {
    /** Click on a view of the page: calls the stored (value, view) handler with the held value. */
    @JvmStatic
    fun a(handler: Function2<*, *, *>, holder: Ref.ObjectRef<*>, view: View) {
        @Suppress("UNCHECKED_CAST")
        (handler as Function2<Any?, View, Any?>).invoke(holder.element, view)
    }
}
