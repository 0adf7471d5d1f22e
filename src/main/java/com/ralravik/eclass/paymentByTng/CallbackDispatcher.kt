/*
 * Adapts one class to four callback interfaces plus a payment reply handler, choosing the work by
 * selector and casting target to the type that branch needs. Selector 2 pads a FragmentActivity's
 * view from window insets, and other selectors pass insets to R2EpubPageFragment.D. Realm
 * transactions copy highlight, progress, position, ebook and review objects into Realm records, or
 * delete managed objects. Cue batches go to a SubtitleSampleWriter for selector 10 and to a
 * CueConsumer otherwise, Volley errors send false to a ResultCallback, and onResponse settles a
 * LusopayActivity payment. A target of the wrong type for the chosen branch throws
 * ClassCastException.
 */
package com.ralravik.eclass.paymentByTng

import android.content.res.Configuration
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import bookmarks.sync.BookmarkSyncEntity
import books.BookRecord
import androidx.media3.common.util.Consumer
import category.CategoryEntity
import com.android.volley.VolleyError
import com.ralravik.eclass.includes.MyApplication
import com.ralravik.eclass.includes.payment.LusopayPaymentGateway.LusopayActivity
import ebook.EbookInfo
import ebook.EbookInfoRecord
import app.epub.ReaderConstants
import history.ReadingHistoryEntity
import io.realm.Realm
import io.realm.RealmResults
import com.android.volley.Response
import app.notes2.Record
import org.json.JSONObject
import org.readium.r2.navigator.pager.R2EpubPageFragment
import payment.PaymentAppChecker
import reading.Highlight
import reading.HighlightRecord
import reading.ReadingPosition
import reading.ReadingPositionRecord
import reading.ReadingProgress
import reading.ReadingProgressRecord
import result.ResultCallback
import app.review2.BookReviewEntity
import app.review2.ReviewEntity
import shelf.ShelfEntity
import subtitle.CueSample
import subtitle.SubtitleSampleWriter
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.CueEncoder
import track.CueConsumer

/**
 * The insets, transaction and cue methods read selector; onErrorResponse and onResponse ignore it
 * and cast target directly.
 */
class CallbackDispatcher(
    @JvmField val target: Any,
    @JvmField val selector: Int
) : Response.ErrorListener,
    OnApplyWindowInsetsListener,
    Realm.Transaction,
    Consumer<CuesWithTiming> {

    /**
     * For selectors other than 2, the platform WindowInsets go to R2EpubPageFragment.D together
     * with the view, and its result is wrapped back; toWindowInsets()!! throws if it returns null.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        when (selector) {
            2 -> {
                // Navigation bar, system bar and IME insets
                val navigationInsets = insets.getInsets(2)
                val systemInsets = insets.getInsets(519)
                val imeInsets = insets.getInsets(8)
                val navigationLeft = navigationInsets.left
                val systemLeft = systemInsets.left
                val imeBottom = imeInsets.bottom
                val _tag = MyApplication.logTag
                // Landscape pads left and right by the navigation bar, and the bottom only by the
                // keyboard (0 while it is hidden). Portrait pads only the bottom: the keyboard
                // height when shown, else the navigation bar height. For example, nav 48 with IME
                // 0 gives 48, and IME 300 gives 300.
                if ((target as FragmentActivity).resources.configuration.orientation
                            == Configuration.ORIENTATION_LANDSCAPE) {
                    // Horizontal mode
                    val bottomPadding: Int
                    if (imeInsets.bottom <= 0) bottomPadding = 0 else bottomPadding =
                        imeInsets.bottom
                    view.setPadding(
                        navigationInsets.left, 0, navigationInsets.right,
                        bottomPadding
                    )
                } else {
                    // Vertical mode
                    val resultPadding: Int
                    if (imeInsets.bottom <= 0) resultPadding = navigationInsets.bottom
                    else resultPadding = imeInsets.bottom
                    view.setPadding(0, 0, 0, resultPadding)
                }
                // The same insets are returned unconsumed, so views further down still receive
                // them.
                return insets
            }
            else -> return WindowInsetsCompat.toWindowInsetsCompat(
                R2EpubPageFragment.D(target as R2EpubPageFragment, view, insets.toWindowInsets()!!))
        }
    }

    /**
     * Called inside a Realm transaction. Copy branches build a fresh Realm record from the plain
     * object; insertOrUpdate overwrites a stored row only when the record class has a matching
     * primary key, otherwise it adds one.
     */
    override fun execute(realm: Realm) {
        when (selector) {
            3 -> {
                val roomItem = target as Highlight
                val realmItem = HighlightRecord()
                realmItem.id = (roomItem.id)
                realmItem.userId = roomItem.userId
                realmItem.bookId = roomItem.bookId
                realmItem.chapter = roomItem.chapter
                realmItem.startOffset = roomItem.startOffset
                realmItem.endOffset = roomItem.endOffset
                realmItem.text = roomItem.text
                realmItem.color = roomItem.color
                realmItem.createdAt = roomItem.createdAt
                realm.insertOrUpdate(realmItem)
                return
            }

            // The delete is keyed by ReaderConstants' current user and book, not by the item's own
            // ids, so the insert leaves a single progress row for that pair only when these match.
            4 -> {
                realm.where(ReadingProgressRecord::class.java).equalTo(
                    "userId",
                    ReaderConstants.currentUserId
                ).equalTo("bookId", ReaderConstants.currentBookId).findAll().deleteAllFromRealm()
                val roomItem = target as ReadingProgress
                val realmItem = ReadingProgressRecord()
                realmItem.id = (roomItem.id)
                realmItem.userId = roomItem.userId
                realmItem.bookId = roomItem.bookId
                realmItem.chapter = roomItem.chapter
                realmItem.position = roomItem.position
                realmItem.percentage = roomItem.percentage
                realmItem.updatedAt = roomItem.updatedAt
                realm.insertOrUpdate(realmItem)
                return
            }

            5 -> {
                realm.where(ReadingPositionRecord::class.java).equalTo(
                    "userId",
                    ReaderConstants.currentUserId
                ).equalTo("bookId", ReaderConstants.currentBookId).findAll().deleteAllFromRealm()
                val roomItem = target as ReadingPosition
                // Unlike progress, no id is copied into the position record.
                val realmItem = ReadingPositionRecord()
                realmItem.userId = roomItem.userId
                realmItem.bookId = roomItem.bookId
                realmItem.chapter = roomItem.chapter
                realmItem.locator = (roomItem.locator)
                realmItem.progression = roomItem.progression
                realmItem.totalProgression = roomItem.totalProgression
                realmItem.position = roomItem.position
                realmItem.updatedAt = roomItem.updatedAt
                realm.insertOrUpdate(realmItem)
                return
            }

            6 -> {
                val roomItem = target as EbookInfo
                val realmItem = EbookInfoRecord()
                realmItem.id = (roomItem.id)
                realmItem.userId = roomItem.userId
                realmItem.bookId = roomItem.bookId
                realmItem.title = roomItem.title
                realmItem.author = roomItem.author
                realmItem.publisher = roomItem.publisher
                realmItem.description = roomItem.description
                realmItem.coverUrl = roomItem.coverUrl
                realmItem.language = roomItem.language
                realmItem.category = roomItem.category
                realmItem.format = roomItem.format
                realmItem.fileUrl = roomItem.fileUrl
                realmItem.fileSize = roomItem.fileSize
                realmItem.version = roomItem.version
                realmItem.isbn = roomItem.isbn
                realmItem.publishDate = roomItem.publishDate
                realmItem.status = roomItem.status
                realmItem.downloadDate = roomItem.downloadDate
                realmItem.lastAccessDate = roomItem.lastAccessDate
                realmItem.progress = roomItem.progress
                realmItem.expiryDate = roomItem.expiryDate
                realmItem.updatedAt = roomItem.updatedAt
                realm.insertOrUpdate(realmItem)
                return
            }

            // Delete branches need target to be a managed object of the Realm in this transaction;
            // deleteFromRealm throws on an unmanaged object.
            9 -> {
                (target as Record).deleteFromRealm()
            }

            13 -> {
                (target as BookmarkSyncEntity).deleteFromRealm()
            }

            14 -> {
                (target as ReadingHistoryEntity).deleteFromRealm()
            }

            16 -> {
                (target as io.realm.RealmObject).deleteFromRealm()
            }

            17 -> {
                // Only bookId and the stars, widened to Double, reach BookReviewEntity; e.g. 4
                // stars become averageStarRating 4.0.
                val roomItem = target as ReviewEntity
                val realmItem = BookReviewEntity()
                realmItem.bookId = (roomItem.bookId)
                // The review row keeps the star rating; BookReviewEntity has no comment column.
                realmItem.averageStarRating = roomItem.stars.toDouble()
                realm.insertOrUpdate(realmItem)
                return
            }

            else -> {
                // Any other selector empties BookRecord, ShelfEntity and CategoryEntity, then
                // deletes the rows held by the RealmResults target.
                realm.where(BookRecord::class.java).findAll().deleteAllFromRealm()
                realm.where(ShelfEntity::class.java).findAll().deleteAllFromRealm()
                realm.where(CategoryEntity::class.java).findAll().deleteAllFromRealm()
                (target as RealmResults<*>).deleteAllFromRealm()
                return
            }
        }
    }

    /**
     * Selector 10 buffers a subtitle sample and may write it; any other selector forwards the
     * batch unchanged to a CueConsumer target.
     */
    override fun accept(t: CuesWithTiming) {
        when (selector) {
            10 -> {
                // Every batch is encoded and added to samples whatever the seek time; the check
                // below only decides whether it is also written now.
                val component = target as SubtitleSampleWriter
                val jec = CueSample(
                    t.startTimeUs, CueEncoder().encode(
                        t.cues, t.durationUs
                    )
                )
                component.samples.add(jec)

                // -9223372036854775807 marks an unset time
                val stamp = component.seekTimeUs
                // A sample is written at once when no seek time is set, it starts at or after
                // the seek time, or it ends after the seek time. With seek 5000000 µs, a cue from
                // 4000000 to 4500000 µs is only stored.
                if (stamp == -9223372036854775807L || t.startTimeUs >= stamp || t.endTimeUs > stamp) {
                    component.writeSample(jec)
                }
            }

            else -> {
                (target as CueConsumer).onCues(t)
            }
        }
    }

    /**
     * Error details are not used; a ResultCallback target always gets false.
     */
    override fun onErrorResponse(error: VolleyError) {
        error.message
        val _tag = MyApplication.logTag
        (target as ResultCallback).onResult(false)
    }

    /**
     * Not part of an implemented interface, and target must be a LusopayActivity. It marks the
     * result received and clears every pending callback and message of the handler before parsing,
     * so nothing posted earlier on it runs after any reply.
     */
    fun onResponse(response: String?) {
        val _tag = MyApplication.logTag
        val g = LusopayActivity.requestCode
        val tngActivity = target as LusopayActivity

        tngActivity.resultReceived = (true)
        tngActivity.handler?.removeCallbacksAndMessages(null)
        tngActivity.handler = (null)

        try {
            // A null response, a missing platOrderId, respCode or transSta, or a non-numeric
            // respCode all throw into the catch, which reports failure with code -1 and finishes.
            val data = JSONObject(response)
            val platOrderId = data.getString("platOrderId")
            val respCode = data.getString("respCode")
            val transSta = data.getString("transSta")

            // Only respCode decides the outcome: "0" gives success with code 0, and "12" gives
            // failure with code 12.
            val code = respCode.toInt()
            val isSuccess = code == 0

            // While paused, the result waits in pendingSuccess and pendingResultCode and the
            // activity is not finished; otherwise PaymentAppChecker.notifyResult gets it at once
            // and the activity finishes.
            if (!tngActivity.isPaused) {
                PaymentAppChecker.notifyResult(PaymentAppChecker.listener, isSuccess, code)
                tngActivity.finish()
            } else {
                tngActivity.pendingSuccess = isSuccess
                tngActivity.pendingResultCode = code
            }
        } catch (e: Exception) {
            // The failure path ignores isPaused, notifying and finishing even while the activity
            // is paused.
            e.printStackTrace()
            val errCode = -1
            PaymentAppChecker.notifyResult(PaymentAppChecker.listener, false, errCode)
            tngActivity.finish()
        }
    }
}
