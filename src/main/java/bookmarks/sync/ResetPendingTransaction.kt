/*
 * Replaces the current book's stored entities of one kind with the given list, using the same type
 * codes as the insert transaction (0 bookmark, 1 highlight, 2 note, otherwise review). The code
 * first deletes the stored rows marked NONE, and DELETE except for reviews, while rows marked ADD
 * or UPDATE survive. It then writes every item with status NONE.
 */
package bookmarks.sync

import app.convert.ReviewConverter
import app.epub.ReaderConstants
import app.notes2.EpubNote
import app.notes2.Record
import app.review2.Review
import app.review2.ReviewEntity
import common.Converters
import io.realm.Realm
import mapping.BookmarkMapper
import notes.NoteMapper
import reader.epub.SyncStatus
import reader.highlight.EpubHighlight
import reader.highlight.HighlightEntity

/**
 * Removes stored entities without pending changes (and, except for reviews, pending deletions)
 * and writes [items] back with no pending sync status.
 */
class ResetPendingTransaction(
    private val realm: Realm,
    private val items: List<*>,
    private val type: Int
) : Realm.Transaction {
    override fun execute(transactionRealm: Realm) {
        when (type) {
            // Only rows for the current user and book are touched, so other books keep all their
            // rows.
            0 -> {
                val query = realm.where(BookmarkSyncEntity::class.java)
                query.equalTo("userId", ReaderConstants.currentUserId)
                query.equalTo("bookId", ReaderConstants.currentBookId)
                val syncStatus = query.findAll()
                // Worked case: stored rows A (NONE), B (DELETE) and C (UPDATE) with items [A, D]
                // delete A and B, leave C untouched, and store A and D as NONE.
                syncStatus.iterator().forEach { 
                    it.pendingSyncStatus.let { status: String? -> 
                         if (status == SyncStatus.NONE.name || status == SyncStatus.DELETE.name) {
                             it.deleteFromRealm()
                         }
                    }
                }
                // Every element must be an EpubBookmark, or the cast throws.
                items.forEach { value ->
                    val bookmark = value as EpubBookmark
                    // insertOrUpdate replaces any kept row with the same primary key, so a
                    // surviving ADD or UPDATE row that also appears in items ends up as NONE.
                    realm.insertOrUpdate(BookmarkMapper.toEntity(bookmark.withPendingSyncStatus(SyncStatus.NONE)))
                }
            }

            1 -> {
                val query = realm.where(HighlightEntity::class.java)
                query.equalTo("userId", ReaderConstants.currentUserId)
                query.equalTo("bookId", ReaderConstants.currentBookId)
                val syncStatus = query.findAll()
                syncStatus.iterator().forEach {
                    it.pendingSyncStatus.let { status: String? ->
                        if (status == SyncStatus.NONE.name || status == SyncStatus.DELETE.name) {
                            it.deleteFromRealm()
                        }
                    }
                }
                // The purge runs before the write, as for bookmarks. Written first, items for the
                // current user and book, now marked NONE, would be deleted again by the purge.
                items.forEach { value ->
                    val highlight = value as EpubHighlight
                    realm.insertOrUpdate(Converters.toHighlightEntity(highlight.copy(pendingSyncStatus = SyncStatus.NONE)))
                }
            }

            2 -> {
                val query = realm.where(Record::class.java)
                query.equalTo("userId", ReaderConstants.currentUserId)
                query.equalTo("bookId", ReaderConstants.currentBookId)
                val syncStatus = query.findAll()
                syncStatus.iterator().forEach {
                    it.pendingSyncStatus.let { status: String? ->
                        if (status == SyncStatus.NONE.name || status == SyncStatus.DELETE.name) {
                            it.deleteFromRealm()
                        }
                    }
                }
                items.forEach { value ->
                    val note = value as EpubNote
                    realm.insertOrUpdate(NoteMapper.toEntity(note.copy(pendingSyncStatus = SyncStatus.NONE)))
                }
            }

            else -> { // review
                // Reviews are filtered by book only, so rows of every user of this book are
                // considered.
                val query = realm.where(ReviewEntity::class.java)
                query.equalTo("bookId", ReaderConstants.currentBookId)
                val syncStatus = query.findAll()
                syncStatus.iterator().forEach { 
                    // Only NONE rows are deleted here. A review marked DELETE survives the reset
                    // unless an item with its id overwrites it.
                    if (it.pendingSyncStatus == SyncStatus.NONE.name) {
                        it.deleteFromRealm()
                    }
                }
                items.forEach { value ->
                    val review = value as Review
                    realm.insertOrUpdate(ReviewConverter.toEntity(review.copy(pendingSyncStatus = SyncStatus.NONE)))
                }
            }
        }
    }
}
