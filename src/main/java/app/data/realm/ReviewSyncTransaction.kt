/*
 * Runs one of two batch steps when b is invoked, chosen by kind. For kind 0, an id predicate is
 * built on a query from P with BookDownloader::class.java. For any other kind, ReviewEntity rows
 * for the current book are reconciled against the given Review list. items is untyped, so each
 * element is cast when b runs, and an element of the wrong type throws ClassCastException there.
 */
package app.data.realm

import app.epub.ReaderConstants
import app.logging.AppLogger
import app.mappers.ReviewFactory
import app.review2.Review
import app.review2.ReviewEntity

import io.realm.internal.TableQuery
import io.realm.internal.objectstore.OsKeyPathMapping
import io.realm.r_2
import io.realm.s
import io.realm.u_2

/**
 * Realm transaction that either deletes local records by id or syncs reviews from the server.
 */
class ReviewSyncTransaction(
    val items: ArrayList<Any?>,
    /** 0 = delete the records with the given ids, anything else = sync reviews. */
    val kind: Int,
) : r_2 {

    override fun b(realm: s) {
        when (kind) {
            // The cast is to String?, so null ids reach deleteBooks and become "= NULL" terms
            // rather than failing.
            0 -> realm.deleteBooks(items.map { it as String? })
            else -> realm.syncReviews(items.map { it as Review })
        }
    }

    private fun s.deleteBooks(ids: List<String?>) {
        val query = this.P(BookDownloader::class.java)
        query.b(ReaderConstants.userId, "userId")
        query.b(ReaderConstants.bookId, "bookId")
        val values = ids.toTypedArray()
        val realm = query.a
        realm.d()
        val tableQuery = query.b
        if (values.isNotEmpty()) {
            // Non-null ids are wrapped through u_2.a, and null ids stay null so that the loop
            // below can give them the raw NULL predicate.
            val anyValues = arrayOfNulls<u_2>(values.size)
            for (i in values.indices) {
                val value = values[i]
                anyValues[i] = if (value != null) u_2.a(value) else null
            }
            val mapping = realm.k.e as OsKeyPathMapping
            // The replace escapes spaces in the field name; "id" has none, so the value stays
            // "id".
            val field = "id".replace(" ", "\\ ")
            // Matches any of the given ids: (id = v1 OR id = v2 ...)
            tableQuery.a()
            var first = true
            for (anyValue in anyValues) {
                // f goes between terms, not before the first one: three ids give term, f, term, f,
                // term.
                if (!first) {
                    tableQuery.f()
                }
                if (anyValue == null) {
                    tableQuery.g(mapping, TableQuery.d(field) + " = NULL")
                    tableQuery.c = false
                } else {
                    tableQuery.c(mapping, field, anyValue)
                }
                first = false
            }
            tableQuery.b()
            tableQuery.c = false
        } else {
            // An empty id list gets FALSEPREDICATE, so it matches no rows instead of leaving the
            // query unfiltered.
            realm.d()
            tableQuery.g(null, "FALSEPREDICATE")
            tableQuery.c = false
        }
        query.d().e()
    }

    private fun s.syncReviews(items: List<Review>) {
        val query = this.P(ReviewEntity::class.java)
        query.b(ReaderConstants.bookId, "bookId")
        // Only bookId narrows these rows; userId is not part of this filter.
        val existingNotOnServer = query.d()

        // Update existing reviews
        val newReviewsMap = items.associateBy { it.id }

        // associateBy keeps the last Review for a repeated id, so a duplicate in items resolves to
        // the later entry.
        existingNotOnServer.forEach {
            val newReview = newReviewsMap[it.id]
            if (newReview != null) {
                it.title = newReview.title
                it.content = newReview.content
                it.createdAt = newReview.createdAt
                it.rating = newReview.rating
                it.likeCount = newReview.likeCount
                it.commentCount = newReview.commentCount
                it.updatedAt = newReview.updatedAt
                // Every matched row gets "NONE" here, whatever status it held before.
                it.pendingSyncStatus = "NONE"
            } else {
                // Rows with no server match are deleted whatever their pendingSyncStatus; the log
                // records that status first.
                AppLogger.instance.log("Found a local review not present on server: ${it.id}, going to delete it, with its pendingSyncStatus = ${it.pendingSyncStatus}")
                it.deleteFromRealm()
            }
        }

        // Insert new reviews
        items.forEach {
            // This runs after the update loop, so rows kept there are found again here by id.
            val existingQuery = this.P(ReviewEntity::class.java)
            existingQuery.c("id", it.id)
            val realm = existingQuery.a
            realm.d()
            realm.a()
            realm.d()
            val existingCount = existingQuery.a(existingQuery.b, false).c.i()

            // Only a count of 0 or less reaches createEntity, so ids already stored are skipped.
            if (existingCount <= 0L) {
                this.O(
                    ReviewFactory.createEntity(it)
                )
            }
        }
    }
}
