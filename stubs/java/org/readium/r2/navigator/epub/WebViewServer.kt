// Stand-in for Readium kotlin-toolkit (not served here): serves publication resources to the
// WebView. Only its error-page builder is called.
package org.readium.r2.navigator.epub

import android.webkit.WebResourceResponse
import java.io.ByteArrayInputStream
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.data.ReadError

class WebViewServer {
    companion object {
        /** The error page answered for [href] when reading it failed with [error]. */
        @JvmStatic
        fun a(server: WebViewServer, href: Url, error: ReadError): WebResourceResponse {
            val html = "<html><body><p>Cannot load $href</p><p>${error.message}</p></body></html>"
            return WebResourceResponse("text/html", "utf-8", 404, "Not Found", emptyMap(), ByteArrayInputStream(html.toByteArray()))
        }
    }
}
