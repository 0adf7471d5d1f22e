/*
 * Returns every stored bookmark with the given pending status, across all users and books, mapped
 * to plain EpubBookmark values.
 */
package bookmarks.sync

import io.realm.Realm
import mapping.BookmarkMapper
import reader.epub.SyncStatus

/**
 * Loads the stored bookmarks whose pending sync status equals [status].
 */
class PendingSyncLoader(private val status: SyncStatus) {
    fun load(): List<EpubBookmark> {
        val realm = Realm.getDefaultInstance()
        try {
            val query = realm.where(BookmarkSyncEntity::class.java)
            query.equalTo("pendingSyncStatus", status.name)
            val results = query.findAll()
            // map is eager, so every row is copied out before finally closes the Realm.
            return results.map { BookmarkMapper.toBookmark(it) }
        } finally {
            realm.close()
        }
    }
}
