// Stand-in for Readium kotlin-toolkit (not served here): the EPUB navigator. Its renderer is a
// plain WebView that shows the current reading-order resource, read from the publication's
// container; it moves between resources, reports the current locator and page changes, applies
// the preferences' colours and keeps the decorations it is given.
package org.readium.r2.navigator.epub

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import java.io.ByteArrayInputStream
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.readium.r2.navigator.DecorableNavigator
import org.readium.r2.navigator.Decoration
import org.readium.r2.navigator.R2WebView
import org.readium.r2.navigator.html.HtmlDecorationTemplates
import org.readium.r2.navigator.html.toCss
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.mediatype.MediaType

class EpubNavigatorFragment internal constructor(
    val publication: Publication,
    initialLocator: Locator?,
    private var preferences: EpubPreferences,
    private val listener: Listener?,
    private val paginationListener: PaginationListener?,
    private val configuration: Configuration
) : Fragment(), DecorableNavigator {

    interface Listener

    interface PaginationListener {
        fun onPageChanged(pageIndex: Int, totalPages: Int, locator: Locator) {}
        fun onPageLoaded() {}
    }

    /**
     * decorationTemplates and selectionActionModeCallback are held but never read in this stub,
     * whereas Readium uses them to draw decorations in the page and to build the text-selection
     * menu.
     */
    class Configuration(
        var decorationTemplates: HtmlDecorationTemplates = HtmlDecorationTemplates(),
        var selectionActionModeCallback: ActionMode.Callback? = null
    ) {
        internal val javascriptInterfaces = LinkedHashMap<String, (Link) -> Any?>()

        /** Exposes the object made by [factory] for each resource to its JavaScript as [name]. */
        fun registerJavascriptInterface(name: String, factory: (Link) -> Any?) {
            javascriptInterfaces[name] = factory
        }
    }

    private var index = 0
    private val _currentLocator: MutableStateFlow<Locator>
    val currentLocator: StateFlow<Locator> get() = _currentLocator
    private var webView: WebView? = null
    val decorations = LinkedHashMap<String, List<Decoration>>()
    private val decorationListeners = ArrayList<Pair<String, DecorableNavigator.Listener>>()

    init {
        val start = initialLocator?.let { indexOf(it.href) }?.takeIf { it >= 0 } ?: 0
        index = start
        _currentLocator = MutableStateFlow(
            initialLocator?.takeIf { start == indexOf(it.href) }
                ?: publication.readingOrder.getOrNull(start)?.toLocator()
                ?: Locator(Url("")!!, MediaType.XHTML)
        )
    }

    private fun indexOf(href: Url): Int {
        val base = href.toString().substringBefore('#').removePrefix("/")
        return publication.readingOrder.indexOfFirst { it.href.toString().substringBefore('#') == base }
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val web = R2WebView(requireContext(), null)
        web.settings.javaScriptEnabled = true
        web.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                val url = request.url.toString()
                if (!url.startsWith(BASE)) return null
                val href = Url(url.removePrefix(BASE)) ?: return null
                val bytes = publication.get(href) ?: return null
                val type = publication.linkWithHref(href)?.mediaType
                    ?: MediaType.fromExtension(href.toString().substringBefore('#').substringAfterLast('.'))
                return WebResourceResponse(type?.toString() ?: "application/octet-stream", null, ByteArrayInputStream(bytes))
            }

            override fun onPageFinished(view: WebView, url: String?) {
                applyPreferencesToPage()
                paginationListener?.onPageLoaded()
            }
        }
        webView = web
        val frame = FrameLayout(requireContext())
        frame.addView(web, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return frame
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        show(_currentLocator.value)
    }

    override fun onDestroyView() {
        webView = null
        super.onDestroyView()
    }

    /** [locator] with the position (and total progression) its progression falls in, from the publication's positions. */
    private fun positioned(locator: Locator): Locator {
        val positions = publication.computePositionsByReadingOrder().getOrNull(index) ?: return locator
        val progression = locator.locations.progression ?: 0.0
        val at = positions.lastOrNull { (it.locations.progression ?: 0.0) <= progression } ?: positions.first()
        return locator.copyWithLocations(progression = progression, position = at.locations.position, totalProgression = at.locations.totalProgression)
    }

    @SuppressLint("JavascriptInterface")
    private fun show(target: Locator) {
        val link = publication.readingOrder.getOrNull(index) ?: return
        val locator = positioned(target)
        _currentLocator.value = locator
        webView?.let { web ->
            configuration.javascriptInterfaces.forEach { (name, factory) ->
                factory(link)?.let { web.addJavascriptInterface(it, name) }
            }
            web.loadUrl(BASE + link.href.toString().substringBefore('#'))
            // The page change is reported once the page has had its time to load, as a renderer does.
            web.postDelayed({ if (_currentLocator.value == locator) paginationListener?.onPageChanged(0, 1, locator) }, PAGE_LOAD_MS)
        }
    }

    private fun applyPreferencesToPage() {
        val web = webView ?: return
        val css = StringBuilder()
        // Writes plain inline CSS on the body and ignores the other preferences, such as
        // columnCount, scroll and lineHeight; Readium applies all of them through its ReadiumCSS
        // stylesheet.
        preferences.backgroundColor?.let { css.append("background-color: ${it.int.toCss()} !important;") }
        preferences.textColor?.let { css.append("color: ${it.int.toCss()} !important;") }
        preferences.fontSize?.let { css.append("font-size: ${(it * 100).toInt()}% !important;") }
        val rtl = preferences.readingProgression?.value == "rtl"
        web.evaluateJavascript(
            "(function(){var b=document.body;if(!b)return;b.setAttribute('style',b.getAttribute('style')||'');" +
                "b.style.cssText+='${css}';document.documentElement.dir='${if (rtl) "rtl" else "ltr"}';})();",
            null
        )
    }

    /** Moves to the resource of [locator]; false when the publication does not hold it. */
    fun go(locator: Locator, animated: Boolean = false): Boolean {
        // Ignores animated, which Readium uses to animate the move, and the page always loads at
        // its start rather than scrolling to the locator's progression or fragment as Readium
        // does.
        val i = indexOf(locator.href)
        if (i < 0) return false
        index = i
        show(locator)
        return true
    }

    fun go(link: Link, animated: Boolean = false): Boolean = go(link.toLocator(), animated)

    /** Moves to the next resource; false at the end. */
    fun goForward(animated: Boolean = false): Boolean {
        // Readium's goForward first turns one page within the current resource and only moves to
        // the next resource at its end, while animated is ignored here.
        if (index + 1 >= publication.readingOrder.size) return false
        index++
        show(publication.readingOrder[index].toLocator())
        return true
    }

    /** Moves to the previous resource; false at the start. */
    fun goBackward(animated: Boolean = false): Boolean {
        if (index <= 0) return false
        index--
        show(publication.readingOrder[index].toLocator())
        return true
    }

    fun submitPreferences(preferences: EpubPreferences) {
        this.preferences = preferences
        applyPreferencesToPage()
    }

    /**
     * Only stores the list under its group; Readium also renders the decorations in the page
     * through the templates, so nothing is drawn here.
     */
    override suspend fun applyDecorations(decorations: List<Decoration>, group: String) {
        this.decorations[group] = decorations
    }

    override fun addDecorationListener(group: String, listener: DecorableNavigator.Listener) {
        decorationListeners.add(group to listener)
    }

    override fun removeDecorationListener(listener: DecorableNavigator.Listener) {
        decorationListeners.removeAll { it.second == listener }
    }

    /** Reports a tap on the decoration [id] of [group] (over [rect] of the page) to its listeners; true when one handled it. */
    @JvmOverloads
    fun activateDecoration(id: String, group: String, rect: android.graphics.RectF? = null): Boolean {
        val decoration = decorations[group]?.firstOrNull { it.id == id } ?: return false
        val event = DecorableNavigator.OnActivatedEvent(decoration, group, rect)
        return decorationListeners.filter { it.first == group }.any { it.second.onDecorationActivated(event) }
    }

    companion object {
        internal const val BASE = "https://readium/"
        private const val PAGE_LOAD_MS = 300L
    }
}

/** Makes the navigator fragment of a publication. */
class EpubNavigatorFactory(private val publication: Publication) {

    fun createFragmentFactory(
        initialLocator: Locator?,
        initialPreferences: EpubPreferences = EpubPreferences(),
        listener: EpubNavigatorFragment.Listener? = null,
        paginationListener: EpubNavigatorFragment.PaginationListener? = null,
        configuration: EpubNavigatorFragment.Configuration = EpubNavigatorFragment.Configuration()
    ): FragmentFactory = object : FragmentFactory() {
        override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
            if (className == EpubNavigatorFragment::class.java.name) {
                EpubNavigatorFragment(publication, initialLocator, initialPreferences, listener, paginationListener, configuration)
            } else {
                super.instantiate(classLoader, className)
            }
    }
}
