/*
 * Dispatches callbacks from the glossary, notes and reader screens by tag. Chapter picks update
 * the filter label and the view-model filter. Edited note text is trimmed and saved in the
 * view-model scope. The other tags fill date-time components from an instant, post or cancel UI
 * work, complete a future, or forward to library helpers. No state is kept between calls; each
 * call uses only the constructor arguments and p0.
 */
package app.glossary

import android.graphics.Rect
import android.os.Handler
import android.webkit.WebView
import androidx.lifecycle.viewModelScope
import app.annotations.NotesFragment
import app.notes2.EpubNote
import app.task2.TaskRunnable
import reader.toc.Chapter
import com.ralravik.eclass.R
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderFragment
import hk.obnelor.elibraryplusreader.presentation.reader.UiTask
import java.util.concurrent.CompletableFuture
import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.datetime.UtcOffset
import kotlinx.datetime.asTimeZone
import kotlinx.datetime.format.DateTimeComponents
import kotlinx.datetime.toLocalDateTime
import org.readium.r2.navigator.epub.WebViewServer
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.protection.FallbackContentProtection
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.data.ReadError
import reader.epub.BookType
import reader.highlight.EpubHighlight

/**
 * Runs one of several callbacks chosen by tag. Each tag casts p0, arg and extra to its own types,
 * so a mismatched pairing throws ClassCastException. Tags 8 and up return the delegated call's
 * result; the rest return Unit.
 */
class GlossaryDelegate(
    private val tag: Int,
    private val arg: Any?,
    private val extra: Any?
) : (Any?) -> Any? {

    @OptIn(ExperimentalTime::class, ExperimentalCoroutinesApi::class)
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(p0: Any?): Any? {
        when (tag) {
            0 -> {
                // p0 is a position in the chapter list held in arg; an index out of range throws.
                val index = p0 as Int
                val chapter = (arg as ArrayList<Chapter>)[index]
                val fragment = extra as GlossaryFragment
                fragment.binding!!.filterTextView.text = chapter.title
                fragment.viewModel.selectedChapter.value = chapter
            }
            1 -> {
                val index = p0 as Int
                val chapter = (arg as ArrayList<Chapter>)[index]
                val fragment = extra as NotesFragment
                fragment.binding!!.filterTextView.text = chapter.title
                // set filter too.
                when (fragment.bookType) {
                    // Both EPUB types filter by the chapter object itself, while PDF filters by a
                    // page number found from the chapter title.
                    BookType.EPUB, BookType.NORMAL_EPUB -> {
                        fragment.viewModel.resetChapterFilter(chapter)
                    }
                    BookType.PDF -> {
                        // Index 0 passes null as the page. For other entries, the sorted and
                        // de-duplicated page numbers are searched for the first whose label equals
                        // the title. Page 1 is labelled as the cover, page 2 as book info, and
                        // page n above that with n - 2, so a title formatted with 5 selects page
                        // 7. No match also gives null.
                        val pdfPage = if (index != 0) {
                            fragment.viewModel.getCombinedPageNumbers()
                                .sorted()
                                .distinct()
                                .find { page ->
                                    when (page) {
                                        1 -> fragment.getString(R.string.elpr_book_cover)
                                        2 -> fragment.getString(R.string.elpr_book_info)
                                        else -> fragment.getString(R.string.elpr_page_format, page - 2)
                                    } == chapter.title
                                }
                        } else {
                            null
                        }
                        fragment.viewModel.resetChapterFilter(selectedId = pdfPage)
                    }
                    else -> Unit
                }
            }
            2 -> {
                val noteText = p0 as String
                // Surrounding whitespace is dropped before the note is set on the highlight and
                // the highlight is saved.
                val newNote = noteText.trim()
                val viewModel = (arg as NotesFragment).viewModel
                val highlight = extra as EpubHighlight
                highlight.note = newNote
                viewModel.viewModelScope.launch {
                    viewModel.saveHighlight(highlight)
                }
            }
            3 -> {
                val noteText = p0 as String
                val newNote = noteText.trim()
                val viewModel = (arg as NotesFragment).viewModel
                val note = extra as EpubNote
                // Unlike tag 2, the trimmed text is passed to saveNote alongside the note instead
                // of being set on it here.
                viewModel.viewModelScope.launch {
                    viewModel.saveNote(note, newNote)
                }
            }
            4 -> {
                val components = p0 as DateTimeComponents
                val instant = arg as Instant
                val utcOffset = extra as UtcOffset
                // 315569520000 is the number of seconds in 10,000 years
                val smallerInstant = Instant.fromEpochSeconds(
                    instant.epochSeconds % 315569520000L,
                    instant.nanosecondsOfSecond
                )
                components.setDateTime(smallerInstant.toLocalDateTime(utcOffset.asTimeZone()))
                components.setOffset(utcOffset)
                components.year = components.year!! + (instant.epochSeconds / 315569520000L * 10000).toInt()
            }
            5 -> {
                if (p0 as Boolean) (arg as (WebView) -> Any?).invoke(extra as WebView)
            }
            6 -> {
                val fragment = arg as ReaderFragment
                // runOnUiThread runs the task at once if already on the UI thread, and otherwise
                // posts it.
                fragment.requireActivity().runOnUiThread(
                    TaskRunnable(29, fragment, extra as Rect)
                )
            }
            7 -> {
                // The task is taken off the handler when the waiting coroutine is cancelled.
                (arg as Handler).removeCallbacks(extra as UiTask)
            }
            8 -> {
                // The future completes as the deferred did: with its value or its failure.
                val throwable = p0 as Throwable?
                val future = arg as CompletableFuture<Any?>
                // getCompleted is reached only when p0 is null, and it throws if the deferred has
                // not completed.
                return if (throwable == null) future.complete((extra as Deferred<*>).getCompleted())
                else future.completeExceptionally(throwable)
            }
            9 -> {
                val error = p0 as ReadError
                // The read error is forwarded together with the server and URL held in arg and
                // extra, and the call's result is returned.
                return WebViewServer.a(arg as WebViewServer, extra as Url, error)
            }
            else -> {
                // Any tag above 9 lands here, so an unknown tag is handled as this case.
                val context = p0 as Publication.Service.Context
                return FallbackContentProtection.Service.Companion.a(arg as String, extra as String, context)
            }
        }
        return Unit
    }
}
