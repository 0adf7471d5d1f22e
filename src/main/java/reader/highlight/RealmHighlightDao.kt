package reader.highlight

import bookmarks.sync.InsertOrUpdateTransaction
import bookmarks.sync.ResetPendingTransaction
import io.realm.Realm
import reader.epub.SyncStatus

/**
 * The highlights' local store, as HighlightSyncManager and RecordsRefresher use it: local changes
 * are written with a pending status (InsertOrUpdateTransaction), the server's list replaces the
 * rows that have none (ResetPendingTransaction).
 */
class RealmHighlightDao {
    /** Stores [highlights]; [forceSynced] marks them as the server's copy (status NONE). */
    fun upsert(highlights: List<EpubHighlight>, forceSynced: Boolean) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction(InsertOrUpdateTransaction(highlights, forceSynced, realm, 1))
        }
    }

    /** Removes the stored highlight with this id, if any. */
    fun deleteById(highlightId: String) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r ->
                r.where(HighlightEntity::class.java).equalTo("id", highlightId).findAll().deleteAllFromRealm()
            }
        }
    }

    fun getHighlightsByStatus(status: SyncStatus): List<EpubHighlight> = PendingHighlightsQuery(status).execute()

    /** Stores the server's highlights of the open book. */
    fun saveHighlights(highlights: List<EpubHighlight>) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction(ResetPendingTransaction(realm, highlights, 1))
        }
    }
}
