package bookmarks.sync

import io.realm.Realm
import mapping.BookmarkMapper
import reader.epub.SyncStatus

/**
 * The bookmarks' local store, as BookmarkSync and RecordsRefresher use it: local changes are
 * written with a pending status (InsertOrUpdateTransaction), the server's list replaces the rows
 * that have none (ResetPendingTransaction).
 */
class BookmarkRepository {
    /** Stores [bookmarks]; [updateUi] marks them as the server's copy (status NONE). */
    fun saveLocal(bookmarks: List<EpubBookmark>, updateUi: Boolean) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction(InsertOrUpdateTransaction(bookmarks, updateUi, realm, 0))
        }
    }

    /** Removes the stored bookmark with this id, if any. */
    fun deleteLocal(id: String) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r ->
                r.where(BookmarkSyncEntity::class.java).equalTo("id", id).findAll().deleteAllFromRealm()
            }
        }
    }

    fun getBookmarksBySyncStatus(status: SyncStatus): List<EpubBookmark> = PendingSyncLoader(status).load()

    /** Stores the server's bookmarks of the open book. */
    fun saveBookmarks(bookmarks: List<EpubBookmark>) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction(ResetPendingTransaction(realm, bookmarks, 0))
        }
    }
}
