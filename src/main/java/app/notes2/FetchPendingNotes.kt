/*
 * Loads every stored note whose pending sync status matches the given one, converted to EpubNote.
 */
package app.notes2

import notes.toEpubNote
import io.realm.Realm
import reader.epub.SyncStatus

class FetchPendingNotes(private val status: SyncStatus) {

    fun fetch(): List<EpubNote> {
        val realm: Realm = Realm.getDefaultInstance()
        return try {
            realm.where(Record::class.java).run {
                equalTo(Record::pendingSyncStatus.name, status.name)
                // Mapping runs before the realm closes, so the returned notes are plain copies.
                findAll().map { it.toEpubNote() }
            }
        } finally {
            realm.close()
        }
    }
}
