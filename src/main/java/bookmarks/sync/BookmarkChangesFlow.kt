/*
 * Streams live change sets of the bookmark rows for the current user and book, keeping a default
 * Realm open while collection runs and closing it when collection ends or is cancelled.
 */
package bookmarks.sync

import app.epub.ReaderConstants
import app.glossary.TransformingCollector
import io.realm.Realm
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.rx2.asFlow

/**
 * Streams changesets of the current user's bookmarks for the current book into [collect]'s collector.
 */
class BookmarkChangesFlow : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        val realm = Realm.getDefaultInstance()
        try {
            val query = realm.where(BookmarkSyncEntity::class.java)
            // The ids are read when collection starts, so a later change to them does not refilter
            // this stream.
            query.equalTo("userId", ReaderConstants.currentUserId)
            query.equalTo("bookId", ReaderConstants.currentBookId)
            query.isValid()
            query.findAllAsync().asChangesetObservable().asFlow().collect(TransformingCollector(collector, 4))
        } finally {
            realm.close()
        }
    }
}
