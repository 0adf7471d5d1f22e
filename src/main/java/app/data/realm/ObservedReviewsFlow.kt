/*
 * Streams live BookRealm results for the current ReaderConstants user and book into the given
 * collector. The query runs asynchronously, and its changeset Observable is adapted to a Flow and
 * wrapped in TransformingCollector with 2. use closes the Realm once collection ends or throws.
 */
package app.data.realm

import app.epub.ReaderConstants
import app.glossary.TransformingCollector

import io.realm.Realm

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.rx2.asFlow

object ObservedReviewsFlow {
    suspend fun collect(collector: FlowCollector<Any?>) {
        Realm.getDefaultInstance()
            .use { realm ->
                val query = realm.where(BookRealm::class.java)
                query.equalTo("userId", ReaderConstants.userId)
                query.equalTo("bookId", ReaderConstants.bookId)
                // Nothing is emitted here directly; each changeset reaches collector only through
                // TransformingCollector.
                query.findAllAsync()
                    .asChangesetObservable()
                    .asFlow()
                    .collect(TransformingCollector(collector, 2))
            }
    }
}
