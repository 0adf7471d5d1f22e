/*
 * Adapts values arriving from a flow for a downstream collector, choosing the conversion by a
 * caseIndex that is fixed at construction. Case 0 turns glossary UI state into a Boolean, and case
 * 1 unwraps State values, rethrowing any stored failure. Cases 2, 3 and 7 convert the first item
 * of a CollectionTaskResult into a single object, or into null. Case 4, case 5, case 6 and every
 * other index map each item of the collection into a new list. Each case casts its input with as,
 * so a value of the wrong type throws ClassCastException.
 */
package app.glossary

import app.data.realm.BookRealm
import app.data.realm.EPUBActivity
import app.data.realm.ProgressLog
import app.data.realm.ProgressLogEntity
import app.convert.ReviewConverter
import app.review2.BookReviewEntity
import app.review2.ReviewEntity
import app.review2.ReviewMeta
import app.task.CollectionTaskResult
import common.Converters
import reader.highlight.HighlightEntity
import bookmarks.sync.BookmarkSyncEntity
import mapping.BookmarkMapper
import app.datastore.Data
import app.datastore.Final
import app.datastore.ReadException
import app.datastore.State
import app.datastore.UnInitialized
import kotlinx.coroutines.flow.FlowCollector
import app.notes2.Record
import notes.NoteMapper

// Transforms each value with the mapping chosen by caseIndex before passing it downstream.
class TransformingCollector(
    private val downstream: FlowCollector<Any?>,
    private val caseIndex: Int
) : FlowCollector<Any?> {
    /**
     * Every branch either emits exactly one value downstream or throws without emitting.
     */
    override suspend fun emit(value: Any?) {
        when (caseIndex) {
            0 -> {
                val uiState = value as GlossaryUiState
                // Emits true while loading or whenever an error is present. For example,
                // isLoading=false with error="timeout" gives true; only isLoading=false with
                // error=null gives false.
                downstream.emit(uiState.isLoading || uiState.error != null)
            }

            1 -> {
                val itemCount = value as State
                // Final and ReadException rethrow the throwable they hold, so the failure reaches whoever
                // collects the flow instead of a value being emitted.
                if (itemCount is Final) {
                    throw itemCount.finalException
                }
                if (itemCount is ReadException) {
                    throw itemCount.readException
                }
                // Only Data sends a value downstream. UnInitialized throws IllegalStateException, and any
                // other subtype throws NoWhenBranchMatchedException.
                if (itemCount is Data) {
                    downstream.emit(itemCount.value)
                } else if (itemCount is UnInitialized) {
                    throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                } else {
                    throw NoWhenBranchMatchedException()
                }
            }

            2 -> {
                val appPreferences = value as CollectionTaskResult
                // An empty collection emits null. Only the first item is read, and it must be a
                // BookRealm or the cast throws. Its seven fields are passed positionally, in the
                // order of EPUBActivity's constructor.
                downstream.emit((appPreferences.getCollection().firstOrNull() as BookRealm?)
                    ?.let { realmBook ->
                        EPUBActivity(
                            realmBook.getId(),
                            realmBook.getBookId(),
                            realmBook.getUserId(),
                            realmBook.getLastAccessed(),
                            realmBook.getMaxProgress(),
                            realmBook.getTotalReadingTime(),
                            realmBook.getTotalViews()
                        )
                    })
            }

            3 -> {
                val appPreferences2 = value as CollectionTaskResult
                // Same first-item rule: a non-empty collection whose first item is not a
                // ProgressLogEntity throws instead of emitting.
                val firstOrNull =
                    appPreferences2.getCollection().firstOrNull() as ProgressLogEntity?
                downstream.emit(firstOrNull?.let {
                    // The nine fields are copied positionally, so their order must match
                    // ProgressLog's constructor.
                    ProgressLog(it.id, it.bookId, it.userId, it.progress, it.cfiRange, it.pageNum, it.content, it.startTimestamp, it.endTimestamp)
                })
            }

            4 -> {
                val appPreferences3 = value as CollectionTaskResult
                val collection = appPreferences3.getCollection()
                // Sized to the collection so the list does not grow while copying. An empty
                // collection emits an empty list, not null.
                val arrayList = ArrayList<Any>(
                    collection.size
                )
                val iterator =
                    collection.iterator()
                while (iterator.hasNext()) {
                    // Every item must be a BookmarkSyncEntity. One item of another type aborts the
                    // emit, and no partial list is sent.
                    arrayList.add(
                        BookmarkMapper.toBookmark(
                            iterator.next() as BookmarkSyncEntity
                        )
                    )
                }
                downstream.emit(
                    arrayList
                )
            }

            5 -> {
                val appPreferences4 = value as CollectionTaskResult
                val collection2 = appPreferences4.getCollection()
                val arrayList2 = ArrayList<Any>(
                    collection2.size
                )
                val iterator2 =
                    collection2.iterator()
                while (iterator2.hasNext()) {
                    arrayList2.add(
                        Converters.toHighlight(iterator2.next() as HighlightEntity)
                    )
                }
                downstream.emit(
                    arrayList2
                )
            }

            6 -> {
                val appPreferences5 = value as CollectionTaskResult
                val collection3 = appPreferences5.getCollection()
                val arrayList3 = ArrayList<Any>(
                    collection3.size
                )
                val iterator3 =
                    collection3.iterator()
                while (iterator3.hasNext()) {
                    arrayList3.add(
                        NoteMapper.toEpubNote(
                            iterator3.next() as Record
                        )
                    )
                }
                downstream.emit(
                    arrayList3
                )
            }

            7 -> {
                val appPreferences6 = value as CollectionTaskResult
                downstream.emit(
                    (appPreferences6.getCollection().firstOrNull() as BookReviewEntity?)
                        ?.let {
                            ReviewMeta(
                                it.getBookId(),
                                it.getAverageStarRating(),
                                it.getTotalReviews()
                            )
                        })
            }

            else -> {
                // Any caseIndex outside 0 to 7, including negative values, lands here and treats
                // the collection as ReviewEntity items.
                val obj = value as CollectionTaskResult
                val collection4 = obj.getCollection()
                val arrayList4 = ArrayList<Any>(
                    collection4.size
                )
                val iterator4 =
                    collection4.iterator()
                while (iterator4.hasNext()) {
                    arrayList4.add(
                        ReviewConverter.toReview(
                            iterator4.next() as ReviewEntity
                        )
                    )
                }
                // The list is typed ArrayList<Any>, so the downstream receives it without an
                // element type.
                downstream.emit(
                    arrayList4
                )
            }
        }
    }
}
