package app.data.realm

import app.epub.ReaderConstants
import app.glossary.TransformingCollector

import io.realm.s

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.rx2.asFlow

object ObservedEntitiesFlow {
    suspend fun collect(collector: FlowCollector<Any?>) {
        // Live results for the current user and book, kept open until collection ends or is
        // cancelled.
        s.L()
            .use { realm ->
                val query = realm.P(ConfirmCallback::class.java)
                query.b(ReaderConstants.userId, "userId")
                query.b(ReaderConstants.bookId, "bookId")
                query.e()
                    .c()
                    .asFlow()
                    .collect(TransformingCollector(collector, 3))
            }
    }
}
