/*
 * Streams the current user's notes for the current book into a collector, re-emitting the full
 * converted list whenever the query results change.
 */
package app.notes2

import app.epub.ReaderConstants
import notes.toEpubNote
import io.realm.Realm
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.rx2.asFlow

class ObserveNotes(private val data: FlowCollector<List<EpubNote>?>) {

    /**
     * Suspends until the flow ends or is cancelled, and the realm stays open until then.
     */
    suspend fun observe() {
        val realm = Realm.getDefaultInstance()
        try {
            realm.where(Record::class.java).run {
                equalTo(Record::userId.name, ReaderConstants.userId)
                equalTo(Record::bookId.name, ReaderConstants.bookId)
                isValid()

                // Each changeset carries the whole result collection, so every emission is a
                // complete list.
                findAllAsync().asChangesetObservable().asFlow().collect { change ->
                    data.emit(change.collection.map { it.toEpubNote() })
                }
            }
        } finally {
            realm.close()
        }
    }
}
