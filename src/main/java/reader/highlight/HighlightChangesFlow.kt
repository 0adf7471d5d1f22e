/*
 * Emits live change sets for the current user's and book's highlights stored in Realm. Each
 * collection opens its own default Realm instance and closes it once collection ends or fails.
 * Results load asynchronously, and each change set passes through a TransformingCollector before
 * it reaches the caller.
 */
package reader.highlight

import app.epub.ReaderConstants
import app.glossary.TransformingCollector
import io.realm.Realm
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.rx2.asFlow

class HighlightChangesFlow : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        val realm = Realm.getDefaultInstance()
        try {
            val query = realm.where(HighlightEntity::class.java)
            // restrict to the current user and book
            query.equalTo("userId", ReaderConstants.userId)
            query.equalTo("bookId", ReaderConstants.bookId)
            query.isValid()
            query.findAllAsync().asChangesetObservable().asFlow().collect(TransformingCollector(collector, 5))
        } finally {
            realm.close()
        }
    }
}
