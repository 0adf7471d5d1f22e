/*
 * Packs several unrelated two-argument operations into one function object, picked by kind. The
 * owner and both arguments are cast to the types each kind expects, so a mismatch throws
 * ClassCastException. Kind 0 orders bookmarks for a BookmarkFragment. Kind 1 decides, for a
 * TableOfContentsFragment, whether a chapter lies past the sample's preview limit. Kind 2 rewrites
 * the isNegative flags of a SignedFormatStructure, kind 3 folds coroutine context elements, and
 * kind 4 completes a deferred from a completion result.
 */
package app.reader.bookmark

import android.graphics.PointF
import android.view.View
import app.bookinfo.CfiUtils
import app.bookinfo.ReadingOrderIndexer
import app.format2.SignedFormatStructure
import app.util2.CommonUtils.firstPathSegment
import app.util2.CommonUtils.lastSegmentBeforeHash
import bookmarks.sync.EpubBookmark
import java.util.concurrent.CompletionException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import org.koin.core.component.get
import org.readium.r2.navigator.R2WebView
import org.readium.r2.navigator.image.ImageNavigatorFragment
import org.readium.r2.navigator.pager.R2EpubPageFragment
import reader.toc.Chapter
import app.epub.ReaderConstants
import reader.epub.BookType
import reader.limit.PreviewLimitParser
import reader.toc.TableOfContentsFragment

class BookmarkFunctionHelper(val owner: Any, val kind: Int) : Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                p1 as EpubBookmark
                p2 as EpubBookmark
                return when ((owner as BookmarkFragment).bookType) {
                    BookType.TEXT -> {
                        val fp1 = p1.cfiRange
                        val fp2 = p2.cfiRange
                        // Text bookmarks compare by CFI when both have one: parsed CFIs compare
                        // structurally, and if either fails to parse the raw strings compare
                        // alphabetically; without both CFIs the creation dates decide.
                        if (fp1 != null && fp2 != null) {
                            val e1 = CfiUtils.parseCfi(fp1)
                            val e2 = CfiUtils.parseCfi(fp2)
                            if (e1 != null && e2 != null) {
                                CfiUtils.compare(e1, e2)
                            } else {
                                fp1.compareTo(fp2)
                            }
                        } else {
                            p1.date.compareTo(p2.date)
                        }
                    }

                    BookType.IMAGE, BookType.FIXED -> {
                        // A missing page counts as Int.MAX_VALUE so it sorts after every numbered
                        // page: pages 3 and null compare as 3 against Int.MAX_VALUE, giving a
                        // negative result; two missing pages fall back to dates.
                        val f1 = p1.pageNum ?: Int.MAX_VALUE
                        val f2 = p2.pageNum ?: Int.MAX_VALUE
                        if (f1 == Int.MAX_VALUE && f2 == Int.MAX_VALUE) {
                            p1.date.compareTo(p2.date)
                        } else {
                            f1.compareTo(f2)
                        }
                    }
                    // Other book kinds have neither, so the creation dates decide.
                    else -> p1.date.compareTo(p2.date)
                }
            }

            1 -> {
                p1 as Chapter
                val bookType = p2 as BookType
                val vm = (owner as TableOfContentsFragment).viewModel
                // Outside sample mode, or when the page limit can't be parsed, the result is
                // false.
                return if (ReaderConstants.isSample) {
                    val constants = PreviewLimitParser.parse(ReaderConstants.pageLimit)
                    if (constants == null) {
                        false
                    } else {
                        val slProgressionForThisChapter = constants.value
                        when (bookType) {
                            BookType.REFLOWABLE -> {
                                if (constants.isPercentage) {
                                    val href = p1.href.firstPathSegment()
                                    // Progression comes from the first reading-order locator whose
                                    // last segment before '#' matches the chapter's; no match
                                    // gives false.
                                    val totalProgressionForThisChapter = vm.get<ReadingOrderIndexer>().locators.find {
                                        it.href.toString().lastSegmentBeforeHash() == href.lastSegmentBeforeHash()
                                    }?.locations?.totalProgression
                                    // Progression is scaled to a whole percent and truncated
                                    // before comparing: 0.356 becomes 35, which is past a limit of
                                    // 30 but not one of 35.
                                    totalProgressionForThisChapter != null &&
                                        (totalProgressionForThisChapter * 100).toInt() > slProgressionForThisChapter.toInt()
                                } else {
                                    false
                                }
                            }

                            BookType.PDF_2_PAGE -> {
                                if (!constants.isPercentage) {
                                    val tocHelper = vm.get<ReadingOrderIndexer>()
                                    val fileName = p1.href.lastSegmentBeforeHash()
                                    val slPageForThisChapter = if (fileName == "book_cover.xhtml") {
                                        1
                                    } else if (fileName == "book_info.xhtml") {
                                        2
                                    } else {
                                        val chapterIndex = tocHelper.indexOfHref(p1.href)
                                        if (chapterIndex != null) {
                                            // Page of the chapter in the two-page layout
                                            val pageOffset = (chapterIndex - 2) * 2
                                            // Example: index 5 gives offset 6, then page 10 when
                                            // the chapter's progression is not 0.0, or page 9
                                            // otherwise; index 2 gives page 3 or 4.
                                            if (p1.progression != 0.0) pageOffset + 4 else pageOffset + 3
                                        } else {
                                            // A chapter not found in the reading order gets
                                            // Int.MAX_VALUE, which is past any lower limit.
                                            Int.MAX_VALUE
                                        }
                                    }
                                    slPageForThisChapter > slProgressionForThisChapter.toInt()
                                } else {
                                    false
                                }
                            }

                            BookType.PDF_1_PAGE -> false
                            else -> false
                        }
                    }
                } else {
                    false
                }
            }

            2 -> {
                val newValue = p2 as Boolean
                for (member in (owner as SignedFormatStructure).signedFields) {
                    // Each flag becomes newValue XOR its current value: with true a set flag
                    // clears and an unset or null one is set; with false a set flag stays set and
                    // null becomes false.
                    val flipped = newValue != (member.isNegative.property.get(p1) == true)
                    member.isNegative.trySet(p1, flipped)
                }
                return Unit
            }

            3 -> {
                // Folds an emitting coroutine's context against the collector's context (owner):
                // each element must be the collector's own, else the count becomes Int.MIN_VALUE.
                val count = p1 as Int
                val element = p2 as CoroutineContext.Element
                val collectElement = (owner as CoroutineContext)[element.key]
                if (element.key !== Job) {
                    // A mismatched element returns Int.MIN_VALUE; later elements add at most one
                    // each, so the total stays far below zero.
                    return if (element !== collectElement) Int.MIN_VALUE else count + 1
                }
                // The Job is counted only when the collector has one
                return if (collectElement == null) count else count + 1
            }

            4 -> {
                // Hands a CompletionStage's outcome to the deferred (owner)
                @Suppress("UNCHECKED_CAST")
                val deferred = owner as CompletableDeferred<Any?>
                val exception = p2 as Throwable?
                return if (exception == null) {
                    // complete and completeExceptionally return false when the deferred was
                    // already completed, and that Boolean is what this kind returns.
                    deferred.complete(p1)
                } else {
                    // A CompletionException is unwrapped to its cause so awaiting code sees the
                    // original failure; other throwables pass through unchanged.
                    deferred.completeExceptionally((exception as? CompletionException)?.cause ?: exception)
                }
            }

            5 -> {
                p1 as Float
                p2 as Float
                return ImageNavigatorFragment.D(owner as ImageNavigatorFragment, p1, p2)
            }

            else -> {
                // Every kind other than 0 to 5 lands here, so the owner must be an R2WebView and
                // the arguments a View and a PointF.
                p1 as View
                p2 as PointF
                return R2EpubPageFragment.J(owner as R2WebView, p1, p2)
            }
        }
    }
}
