/*
 * Writes a list of bookmarks, highlights, notes or reviews, chosen by the type code, and works out
 * each item's pending sync status before storing it. Data from the server is stored as NONE. Local
 * data is compared with the row already stored under the same id, which decides whether the item
 * is marked ADD, UPDATE or DELETE. All four branches apply the same rule and write through the
 * realm given to the constructor.
 */
package bookmarks.sync

import app.convert.ReviewConverter
import app.notes2.EpubNote
import app.notes2.Record
import app.review2.Review
import app.review2.ReviewEntity
import common.Converters
import io.realm.Realm
import logging.AppLogger
import mapping.BookmarkMapper
import notes.NoteMapper
import reader.epub.SyncStatus
import reader.highlight.EpubHighlight
import reader.highlight.HighlightEntity

/**
 * Transaction that inserts or updates a group of entities.
 *
 * @param items List of entities to insert.
 * @param fromServer Whether the data comes from server (affects sync status).
 * @param realm Realm the entities are written to.
 * @param type Data type to insert: 0 bookmark, 1 highlight, 2 note, otherwise review.
 */
class InsertOrUpdateTransaction(
    private val items: List<*>,
    private val fromServer: Boolean,
    private val realm: Realm,
    private val type: Int
) : Realm.Transaction {
    override fun execute(transactionRealm: Realm) {
        // Any type other than 0, 1 or 2, including negative values, falls through to the review
        // branch.
        when (type) {
            0 -> {
                // Every element must be an EpubBookmark, or the cast throws and the rest of the
                // list is not written.
                items.forEach { value ->
                    val bookmark = value as EpubBookmark
                    // Worked cases for local data: no stored row gives ADD. A stored row still
                    // marked ADD stays ADD, even when the incoming item is DELETE. Otherwise an
                    // incoming DELETE stays DELETE and anything else becomes UPDATE, so a stored
                    // NONE row with an incoming NONE item gives UPDATE.
                    val status = if (fromServer) {
                        SyncStatus.NONE
                    } else {
                        // The stored status is a String holding the enum name, so it is compared
                        // with SyncStatus.ADD.name rather than with the enum itself.
                        realm.where(BookmarkSyncEntity::class.java).apply { equalTo("id", bookmark.id) }
                            .findFirst()
                            ?.let { existing -> if (existing.pendingSyncStatus == SyncStatus.ADD.name) SyncStatus.ADD else if (bookmark.pendingSyncStatus != SyncStatus.DELETE) SyncStatus.UPDATE else SyncStatus.DELETE }
                            ?: SyncStatus.ADD
                    }
                    // The copy carrying the derived status is stored, not the incoming item, so
                    // the item's own pendingSyncStatus is overwritten.
                    realm.insertOrUpdate(BookmarkMapper.toEntity(bookmark.withPendingSyncStatus(status)))
                }
            }
            1 -> {
                items.forEach { value ->
                    val highlight = value as EpubHighlight
                    val status = if (fromServer) {
                        SyncStatus.NONE
                    } else {
                        // Highlights are matched on highlightId rather than on id.
                        realm.where(HighlightEntity::class.java).apply { equalTo("id", highlight.highlightId) }
                            .findFirst()
                            ?.let { existing -> if (existing.pendingSyncStatus == SyncStatus.ADD.name) SyncStatus.ADD else if (highlight.pendingSyncStatus != SyncStatus.DELETE) SyncStatus.UPDATE else SyncStatus.DELETE }
                            ?: SyncStatus.ADD
                    }
                    realm.insertOrUpdate(Converters.toHighlightEntity(highlight.copy(pendingSyncStatus = status)))
                }
            }
            2 -> {
                items.forEach { value ->
                    val note = value as EpubNote
                    val status = if (fromServer) {
                        SyncStatus.NONE
                    } else {
                        realm.where(Record::class.java).apply { equalTo("id", note.id) }
                            .findFirst()
                            ?.let { existing -> if (existing.pendingSyncStatus == SyncStatus.ADD.name) SyncStatus.ADD else if (note.pendingSyncStatus != SyncStatus.DELETE) SyncStatus.UPDATE else SyncStatus.DELETE }
                            ?: SyncStatus.ADD
                    }
                    realm.insertOrUpdate(NoteMapper.toEntity(note.copy(pendingSyncStatus = status)))
                }
            }
            else -> { // review
                items.forEach { value ->
                    val review = value as Review
                    val status = if (fromServer) {
                        SyncStatus.NONE
                    } else {
                        realm.where(ReviewEntity::class.java).apply { equalTo("id", review.id) }
                            .findFirst()
                            ?.let { existing -> if (existing.pendingSyncStatus == SyncStatus.ADD.name) SyncStatus.ADD else if (review.pendingSyncStatus != SyncStatus.DELETE) SyncStatus.UPDATE else SyncStatus.DELETE }
                            ?: SyncStatus.ADD
                    }

                    val updatedReview = review.copy(pendingSyncStatus = status)
                    // Logs both the incoming and the derived status; this is the only branch that
                    // logs. The log shows why a review ends up as ADD, UPDATE or DELETE.
                    AppLogger.log("[REVIEW] insertOrUpdate: id=${review.id}, fromServer=$fromServer, originalStatus=${review.pendingSyncStatus}, finalStatus=$status")
                    realm.insertOrUpdate(ReviewConverter.toEntity(updatedReview))
                }
            }
        }
    }
}
