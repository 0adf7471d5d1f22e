/*
 * Emits the open book's rating summary as a ReviewMeta each time its stored row changes, by
 * observing an asynchronous Realm query filtered on ReaderConstants.bookId.
 */
package app.review2

import app.convert.ReviewConverter
import app.epub.ReaderConstants
import io.realm.Realm
import io.realm.kotlin.where
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.rx2.asFlow

fun bookChangesFlow(): Flow<ReviewMeta?> = flow {
    val realm = Realm.getDefaultInstance()
    try {
        val booksChanges = realm.where<BookReviewEntity>()
            .equalTo(BookReviewEntity::bookId.name, ReaderConstants.bookId)
            .findAllAsync()
            .asChangesetObservable()

        booksChanges.asFlow().collect { change ->
            val book = change.collection.firstOrNull()
            // Skips any change that holds no row or only an invalidated one.
            if (book?.isValid != true) return@collect

            emit(ReviewConverter.toReviewMeta(book))
        }
    } finally {
        // The Realm is closed when collection ends or is cancelled.
        realm.close()
    }
}
