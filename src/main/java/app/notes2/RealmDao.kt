package app.notes2

import bookmarks.sync.InsertOrUpdateTransaction
import bookmarks.sync.ResetPendingTransaction
import io.realm.Realm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The notes' local store (Record rows), as NoteSyncRepository and RecordsRefresher use it: local
 * changes are written with a pending status (InsertOrUpdateTransaction), the server's list
 * replaces the rows that have none (ResetPendingTransaction).
 */
class RealmDao {
    /** Stores [notes]; [fromServer] marks them as the server's copy (status NONE). */
    suspend fun saveItems(notes: List<EpubNote>, fromServer: Boolean) = withContext(Dispatchers.IO) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction(InsertOrUpdateTransaction(notes, fromServer, realm, 2))
        }
    }

    /** Removes the stored note with this id, if any. */
    suspend fun deleteRecord(id: String) = withContext(Dispatchers.IO) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r ->
                r.where(Record::class.java).equalTo("id", id).findAll().deleteAllFromRealm()
            }
        }
    }

    /** Stores the server's notes of the open book. */
    fun saveNotes(notes: List<EpubNote>) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction(ResetPendingTransaction(realm, notes, 2))
        }
    }
}
