package app.data.realm

import app.epub.ReaderConstants
import app.glossary.TransformingCollector

import io.realm.Realm
import io.realm.Sort

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.rx2.asFlow

object ObservedEntitiesFlow {
    suspend fun collect(collector: FlowCollector<Any?>) {
        // Live results for the current user and book, latest first, kept open until collection ends
        // or is cancelled.
        Realm.getDefaultInstance()
            .use { realm ->
                val query = realm.where(ProgressLogEntity::class.java)
                query.equalTo("userId", ReaderConstants.userId)
                query.equalTo("bookId", ReaderConstants.bookId)
                query.sort("endTimestamp", Sort.DESCENDING)
                query.findAllAsync()
                    .asChangesetObservable()
                    .asFlow()
                    .collect(TransformingCollector(collector, 3))
            }
    }
}
