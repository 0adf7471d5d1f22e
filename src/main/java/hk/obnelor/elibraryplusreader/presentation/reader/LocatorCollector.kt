/*
 * Collects reader updates and stores a Locator for the current page as the reader's startLocator,
 * with rules that depend on the reading mode. For text books it anchors on up to 25 characters of
 * visibleWords.first, falling back to the first visible image name, which is also stored in
 * pendingImageName. For image books it builds an OEBPS href and picks the progression from page
 * parity. Interactive and other modes leave the reader unchanged.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import reader.epub.BookType
import app.util2.CommonUtils.firstPathSegment
import app.util2.CommonUtils
import kotlinx.coroutines.flow.FlowCollector
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.mediatype.MediaType

  class LocatorCollector : FlowCollector<LastRequestLocatorUpdateData?> {

        private val reader: ReaderFragment

        constructor(readerFragment: ReaderFragment) {
            reader = readerFragment
        }

      override suspend fun emit(vals: LastRequestLocatorUpdateData?) {
            // A null emission throws NullPointerException here, so the flow must only emit
            // non-null values.
            val visibleWords = vals!!.currentPageVisibleWords
            val currentHref: String?
            when (reader.getReadingMode()) {

                BookType.TEXT -> {
                    currentHref = vals.currentPageHref
                    // A missing href returns without touching startLocator.
                    if (currentHref == null) return
                    val href =  (currentHref!!).firstPathSegment()
                    val locatorHref = Url(href)!!
                    val fullText = visibleWords?.first?.let { (it as String).take(25) }
                    // A non-empty text snippet wins and returns early, so pendingImageName is not
                    // set in that case; null or empty text falls through to the image fallback.
                    if (!fullText.isNullOrEmpty()) {
                        val text = Locator.Text(null, fullText, null)
                        reader.startLocator =
                            Locator(locatorHref, MediaType.Companion.XHTML, null, text = text)
                        return
                    }
                    val visibleImageName =
                        vals.currentPageVisibleImageNames?.first?.let { (it as List<String?>).firstOrNull() }
                    // With neither text nor an image name, startLocator keeps its previous value.
                    if (visibleImageName == null) return
                    reader.startLocator =
                        Locator(locatorHref, MediaType.Companion.XHTML)
                    reader.pendingImageName = visibleImageName
                }
                BookType.IMAGE -> {
                    currentHref = vals.currentPageHref
                    // A missing href returns without touching startLocator, as in the text branch.
                    if (currentHref == null) return
                    val opfHref =
                        "OEBPS/${(CommonUtils.takePathSegments(2, currentHref!!)).firstPathSegment()}"
                    val locatorHref = Url(opfHref)!!
                    // Even page numbers map to progression 0.5, and odd or missing numbers to 0.0;
                    // for example page 4 gives 0.5 and page 3 gives 0.0.
                    reader.startLocator = Locator(
                        href = locatorHref,
                        mediaType = MediaType.Companion.XHTML,
                        title = null,
                        locations = Locator.Locations(
                            progression = if (vals.currentPageNumber?.let { it % 2 == 0 } == true) 0.5 else 0.0,
                            position = null,
                            totalProgression = null
                        )
                    )
                }
                BookType.INTERACTIVE -> {}
                else -> {}
            }
        }
    }
