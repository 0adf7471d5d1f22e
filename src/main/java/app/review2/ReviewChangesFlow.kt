package app.review2

import app.convert.ReviewConverter
import app.epub.ReaderConstants
import io.realm.Realm
import io.realm.kotlin.where
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.rx2.asFlow

fun reviewChangesFlow(): Flow<List<Review>> = flow {
    val realm = Realm.getDefaultInstance()
    try {
        val reviewChanges = realm.where<ReviewEntity>()
            .equalTo(ReviewEntity::bookId.name, ReaderConstants.bookId)
            .findAllAsync()
            .asChangesetObservable()

        reviewChanges.asFlow().collect { change ->
            when (change.changeset) {
                // Realm's first emission carries a null changeset for the initial load. It is
                // emitted like any later change so stored reviews show at once.
                null -> Unit
            }

            // Converted while the results are live, so emitted lists hold no Realm objects.
            val reviews = change.collection.map { ReviewConverter.toReview(it) }
            emit(reviews)
        }
    } finally {
        realm.close()
    }
}
