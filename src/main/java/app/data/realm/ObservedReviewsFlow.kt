package app.data.realm

import app.epub.ReaderConstants
import app.glossary.TransformingCollector

import io.realm.s

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.rx2.asFlow

object ObservedReviewsFlow {
    suspend fun collect(collector: FlowCollector<Any?>) {
        // The Realm stays open while the flow is collected and closes when collection ends or is
        // cancelled.
        s.L()
            .use { realm ->
                val query = realm.P(ClickListenerDialog::class.java)
                query.b(ReaderConstants.userId, "userId")
                query.b(ReaderConstants.bookId, "bookId")
                query.e()
                    .c()
                    .asFlow()
                    .collect(TransformingCollector(collector, 2))
            }
    }
}
