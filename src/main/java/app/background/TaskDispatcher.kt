/*
 * Runs one of many small UI, database and background actions, chosen by an integer task id,
 * against a single target object given at construction. The run method casts the target to the
 * type that the chosen branch expects, so an id paired with a target of another type fails with a
 * ClassCastException. Branches 19, 22 and 23 post this same instance again, which keeps a timer, a
 * progress poll or a scroll animation going with its id unchanged. Branch 8 is the only caller of
 * collectInvalidatedIds, and both read the target as an InvalidationTracker.
 */
package app.background

import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.os.Build
import android.os.Messenger
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.RoundedCorner
import android.view.WindowInsets
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.alipay.sdk.app.H5PayActivity
import com.alipay.sdk.app.PayResultActivity
import com.ralravik.chatboxview.ChatBoxView
import com.ralravik.eclass.R
import com.ralravik.eclass.announcement.AnnouncementFragment
import com.ralravik.eclass.digitalchannels.DC2AlbumListFragment
import com.ralravik.eclass.digitalchannels.PhotoViewFragment
import com.ralravik.eclass.digitalchannels.PhotoViewPagerFragment
import com.ralravik.eclass.includes.MyApplication
import com.ralravik.eclass.main.MainActivity
import com.google.android.material.textfield.TextInputLayout
import com.sleepbot.datetimepicker.time.RadialPickerLayout
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderAudioCallback
import java.lang.ref.ReferenceQueue
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashSet
import androidx.core.view.ViewCompat
import app.model.UiUtils
import messaging.ServiceConnectionHolder
import app.main.BackgroundSyncTask
import app.main.NavigationDrawerListener
import app.valrivo.ValriVoFragment
import app.notification.PushMessageFragment
import app.payment.PaymentOptionsFragment
import app.addnote.ReaderView
import app.bookinfo.AudioPlayerHelper
import autoscroll.AutoScrollHelper
import audio.ImageLoaderBatch
import imagecache.BatchedImageRequest
import imagecache.ImageContainer
import store.InvalidationTracker
import app.payment.PaymentResultListener
import app.json.JsonFailure
import animation.AnimationHolder
import app.dispatch3.SwitchDispatcher
import work.TaskExecutor
import app.util.ActionReceiver
import util.ActiveResources
import androidx.recyclerview.widget.StaggeredGridLayoutManagerAccess
import androidx.viewpager.widget.ViewPagerAccess
import reprint.card.ReprintCardFragment
import refs.TrackedReference
import reprint.card.ReprintCardHistoryFragment
import extractor.ExtractorHolder
import attendance.UpdateTask

/**
 * Pairs a target with a task id; the pair is fixed for the life of the instance, so each reposting
 * replays the same branch.
 */
class TaskDispatcher(
    val target: Any,
    val taskId: Int
) : Runnable {

    /**
     * Each id from 0 to 28 has its own branch, and any other value, negative ones included, falls
     * to the final else branch, which expects a PhotoViewFragment.
     */
    override fun run() {
        when (taskId) {
            // The four keyboard branches (0, 3, 7, 26, 27) differ only in the fragment type
            // expected inside the FocusChangeHandler; activity!! throws if the fragment is no
            // longer attached.
            0 -> (target as FocusChangeHandler).run {
                (this.target as ApplyLeaveFragment2).run {
                    UiUtils.showKeyboard(activity, activity!!.currentFocus)
                }
            }

            1 -> (target as ServiceConnectionHolder).run {
                // Drops this client's entry from the service's connection map, keyed by the binder
                // behind the callbacks' Messenger.
                service.connections.remove((callbacks.messenger as Messenger).binder)
            }

            2 -> (target as NavigationDrawerListener).run {
                (this.owner as MainActivity).run {
                    // Starts a BackgroundSyncTask for the drawer's owning MainActivity, with mode
                    // argument 0.
                    BackgroundSyncTask(this, 0).execute()
                }
            }

            3 -> (target as FocusChangeHandler).run {
                (this.target as ValriVoFragment).run {
                    UiUtils.showKeyboard(activity, activity!!.currentFocus)
                }
            }

            4 -> (target as PaymentResultListener).run {
                (fragment as PaymentOptionsFragment).run {
                    // Asks the payment fragment to query the result of the payment that has
                    // returned.
                    queryReturnedPayment()
                }
            }

            5 -> (target as AnimationHolder).run {
                // Only states 1 and 2 start a fade to 0; any other state leaves the animator
                // alone, so a second run while in state 3 does nothing.
                if (animationState == 1) {
                    // State 1 has an animation in progress, so it is cancelled first; the new run
                    // then starts from the value it had reached, which avoids a jump.
                    animator.cancel()
                    animationState = 3
                    // For example, if the value had reached 0.6, the animator now runs from 0.6
                    // down to 0 over 500 ms.
                    animator.setFloatValues(animator.animatedValue as Float, 0.0f)
                    animator.duration = 500
                    animator.start()
                } else if (animationState == 2) {
                    // State 2 has no running animation to cancel, so only the state and the new
                    // range are set.
                    animationState = 3
                    animator.setFloatValues(animator.animatedValue as Float, 0.0f)
                    animator.duration = 500
                    animator.start()
                }
            }

            // Goes through an accessor class because checkForGaps is not public on
            // StaggeredGridLayoutManager.
            6 -> StaggeredGridLayoutManagerAccess.checkForGaps(target as StaggeredGridLayoutManager)

            7 -> (target as FocusChangeHandler).run {
                (this.target as PushMessageFragment).run {
                    UiUtils.showKeyboard(activity, activity!!.currentFocus)
                }
            }


            8 -> (target as InvalidationTracker).run {
                val u = this
                // Holding the read side of the close lock keeps the database from being closed
                // while the modification log is read and cleared.
                val lock = database.closeLock.readLock()
                var modInvalidationSet: Set<Int>? = null
                try {
                    lock.lock()
                    // Returning here still runs the finally block below, so the lock is always
                    // released.
                    if (!u.checkInitialized()) {
                        return@run
                    }
                    // The compare-and-set clears the flag atomically, so only one run acts on a
                    // given refresh request; if it was already false, nothing is read.
                    if (u.pendingRefresh.compareAndSet(true, false)) {
                        // The flag has already been cleared by this point, so a refresh skipped
                        // because a transaction is open is not retried by this run.
                        if (database.openHelper.writableDatabase.inTransaction()) {
                            return@run
                        }
                        // Inside a transaction, reading the invalidated rows and resetting them
                        // commit together or not at all.
                        if (database.useTransactions) {
                            val writableDb = database.openHelper.writableDatabase
                            writableDb.beginTransaction()
                            try {
                                modInvalidationSet = this@TaskDispatcher.collectInvalidatedIds()
                                writableDb.setTransactionSuccessful()
                            } finally {
                                writableDb.endTransaction()
                            }
                        } else {
                            modInvalidationSet = this@TaskDispatcher.collectInvalidatedIds()
                        }
                    }
                } catch (unused: IllegalStateException) {
                    // Ignored
                } catch (unused: SQLiteException) {
                    // Ignored
                } finally {
                    lock.unlock()
                }
                // A null set means no refresh was due or the read failed with an
                // IllegalStateException or SQLiteException, which are ignored; in both cases, and
                // when nothing was invalidated, no observer is called.
                if (modInvalidationSet == null || modInvalidationSet.isEmpty()) {
                    return@run
                }

                // Observers are notified outside the database lock but under the observers' own
                // monitor, so they cannot be added or removed during the loop.
                synchronized(u.observers) {
                    for (datum in u.observers) {
                        datum.value.notifyByTableInvalidStatus(modInvalidationSet)
                    }
                }

            }

            9 -> (target as ReprintCardFragment).run {
                // Ends the pull-to-refresh indicator on the card list; branch 10 does the same for
                // the history list.
                this.listView.onRefreshComplete()
            }

            10 -> (target as ReprintCardHistoryFragment).run {
                this.listView.onRefreshComplete()
            }

            11 -> (target as UpdateTask).run {
                // Runs the attendance UpdateTask's update on the thread that runs this instance.
                this.update()
            }

            12 -> (target as H5PayActivity).run {
                // Closes the payment web page activity; branch 25 does the same for the payment
                // result activity.
                finish()
            }

            13 -> (target as ImageLoaderBatch).run {
                // Delivers every waiting batch: each container that has a listener gets the shared
                // result, or the batch's error if one is set.
                for (value in (pendingEntries as HashMap<*, *>).values) {
                    val batchedRequest = value as BatchedImageRequest
                    for (item in batchedRequest.items as ArrayList<*>) {
                        val container = item as ImageContainer
                        // Containers whose listener is null are skipped and get no result.
                        val listener = container.listener ?: continue
                        val error = batchedRequest.error
                        if (error == null) {
                            container.result = batchedRequest.result
                            listener.onResult(container, false)
                        } else {
                            listener.onError(error)
                        }
                    }
                }
                (pendingEntries as HashMap<*, *>).clear()
                // The map is cleared and pendingTask reset after delivery, so a later run never
                // delivers these entries a second time.
                pendingTask = null
            }

            // Cleans up each reference as it is enqueued, for as long as the thread runs
            14 -> (target as ActiveResources).run {
                // remove() blocks until a reference is enqueued. An InterruptedException ends the
                // loop; the interrupt flag is set again before returning.
                while (true) {
                    // The inner loop blocks on the queue and cleans up each reference in turn, and
                    // the outer loop keeps the thread in this branch until it is interrupted.
                    try {
                        while (true) {
                            this@run.cleanUp((referenceQueue as ReferenceQueue<*>).remove() as TrackedReference)
                        }
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                        return@run
                    }
                }
            }

            15 -> (target as RadialPickerLayout).run {
                // Sets the AM/PM circle's pressed look from whether a touch is on it, then
                // invalidates so the view is redrawn.
                this@run.mAmPmCirclesView.setAmOrPmPressed(mIsTouchingAmOrPm)
                this@run.mAmPmCirclesView.invalidate()
            }

            16 -> (target as ReaderView).run {
                // The pending flag is cleared before refreshing, so a request made during or after
                // this refresh is seen as new.
                refreshPending = false
                refresh()
            }

            17 -> (target as ActionReceiver).run {
                val owner = this@run.owner as ActiveResources
                // Releases the owner's extras before closing the owner itself.
                ActiveResources.release(owner.extras)
                owner.close()
            }

            // Releases the target's resources directly, unlike branch 17, which reaches them
            // through the receiver's owner.
            18 -> ActiveResources.release(target as ActiveResources)

            19 -> (target as ChatBoxView).run {
                if (isRecording) {
                    // Shows the elapsed time before adding one second, so the first tick reads
                    // 00:00, the next 00:01, and so on.
                    timerText.text = SimpleDateFormat("mm:ss").format(recordingTime.time)
                    recordingTime.add(Calendar.SECOND, 1)
                    // Reposts itself every 1000 ms while recording continues.
                    timerHandler.postDelayed(this@TaskDispatcher, 1000)
                } else {
                    // Once recording stops, any queued tick of this instance is removed, which
                    // ends the loop.
                    timerHandler.removeCallbacks(this@TaskDispatcher)
                }
            }

            20 -> (target as ExtractorHolder).run {
                (executor as TaskExecutor).execute(SwitchDispatcher(this, 1))
            }

            21 -> (target as TextInputLayout).run {
                // Looks up the end icon by the Material library's id and clicks it in code.
                val displayIcon = findViewById<View>(com.google.android.material.R.id.text_input_end_icon)
                displayIcon.performClick()
                // Skips the pressed-state drawable transition that performClick would otherwise
                // leave showing.
                displayIcon.jumpDrawablesToCurrentState()
            }

            22 -> (target as AudioPlayerHelper).run {

                // Polling goes on only while the helper is active and the player is playing; if
                // either is false, no repost is made and the loop ends.
                if (isActive) {
                    if (mediaPlayer.isPlaying) {
                        val currentPosition = mediaPlayer.currentPosition.toLong()
                        val duration: Long = mediaPlayer.duration.toLong()
                        // The callback may already be gone, in which case the labels are not
                        // updated but polling goes on.
                        val callback = callbackRef?.get() as ReaderAudioCallback?
                        if (callback != null) {
                            callback.fragment.updateAudioTimeLabels()
                        }

                        // Reposts every 100 ms; a null handler ends the loop.
                        handler?.postDelayed(this@TaskDispatcher, 100)
                    }
                }
            }

            23 -> (target as AutoScrollHelper).run {
                if (isAnimating) {
                    val scroller = this@run.scroller
                    // On the first frame after a start, the scroller's clock is reset: stopTime -1
                    // marks it as not stopping, and lastTime is set to now.
                    if (needsReset) {
                        needsReset = false
                        val now = AnimationUtils.currentAnimationTimeMillis()
                        scroller.startTime = now
                        scroller.stopTime = -1L
                        scroller.lastTime = now
                        scroller.stopValue = 0.5f
                    }

                    // Scrolling ends after a stop time has been set and its ramp-down has passed,
                    // or when shouldAnimate reports that scrolling should end.
                    if (scroller.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.rampDownDuration) {
                        isAnimating = false
                    } else if (!shouldAnimate()) {
                        isAnimating = false
                    } else {
                        val canvasScrollBar = this@run.targetView

                        // A single ACTION_CANCEL is sent to the target view before scrolling
                        // begins, so the view drops the touch gesture it was tracking.
                        if (this@run.needsCancel) {
                            this@run.needsCancel = false
                            val uptime = SystemClock.uptimeMillis()
                            val event = MotionEvent.obtain(uptime, uptime, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0)
                            canvasScrollBar.onTouchEvent(event)
                            event.recycle()
                        }

                        // lastTime is 0 only if the reset above never ran, and computing a delta
                        // from it would give a huge first step.
                        if (scroller.lastTime == 0L) {
                            throw RuntimeException(
                                "Cannot compute scroll delta before calling start()"
                            )
                        }

                        val time: Long = AnimationUtils.currentAnimationTimeMillis()

                        val sq: Float = scroller.getValueAt(time)
                        // Maps the scroller value v to 4v(1 - v), which is 0 at v = 0 and at v = 1
                        // and peaks at 1 when v = 0.5.
                        val sQuintic: Float = -4.0f * sq * sq + 4.0f * sq
                        val i = time - scroller.lastTime
                        scroller.lastTime = time
                        // For example, 16 ms since the last frame, a weight of 1 and a target
                        // velocity of 2 give a scroll of 32 pixels.
                        val y = (i * sQuintic * scroller.targetVelocity).toInt()
                        this@run.listView.scrollListBy(y)

                        // Schedules the next frame on the target view's animation timing, which
                        // keeps the loop going.
                        canvasScrollBar.postOnAnimation(this@TaskDispatcher)
                    }
                }
            }

            24 -> (target as ViewPager).run {
                // Resets the pager to idle and then repopulates its pages; both members are
                // reached through an accessor class because they are not public.
                ViewPagerAccess.setScrollState(this@run, ViewPager.SCROLL_STATE_IDLE)
                ViewPagerAccess.populate(this@run)
            }

            25 -> (target as PayResultActivity).run {
                finish()
            }

            26 -> (target as FocusChangeHandler).run {
                (this.target as AnnouncementFragment).run {
                    UiUtils.showKeyboard(activity, activity!!.currentFocus)
                }
            }

            27 -> (target as FocusChangeHandler).run {
                (this.target as DC2AlbumListFragment).run {
                    UiUtils.showKeyboard(activity, activity!!.currentFocus)
                }
            }

            28 -> (target as PhotoViewPagerFragment).run {
                // Replays the page-selected callback for the page now shown, so the listener's
                // state matches the pager.
                pageChangeListener.onPageSelected(viewPager.currentItem)
            }

            else -> (target as PhotoViewFragment).run {
                // Rounded screen corners are only reported from API level S, so lower levels make
                // no layout change.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    MyApplication.logTag
                } else {
                    val view = this.view
                    var rootWindowInsets: WindowInsets? = null
                    if (view != null) {
                        // The fragment's own view insets come first; the activity's decor view is
                        // the fallback when the view is missing or has no insets yet.
                        val viewInsets = ViewCompat.getRootWindowInsets(view)
                        if (viewInsets != null) {
                            rootWindowInsets = viewInsets.toWindowInsets()
                        }
                    }
                    rootWindowInsets = rootWindowInsets
                        ?: if (activity != null && activity!!.window != null) activity!!.window.decorView.rootWindowInsets else null
                    if (rootWindowInsets != null) {
                        MyApplication.logTag
                        val corner: RoundedCorner? = rootWindowInsets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_RIGHT)
                        val cornerBottomPaddingHorizontal =
                            if (corner != null) corner.radius / 2 else 0
                        cornerBottomPaddingHorizontal.also {
                            val layoutParams = infoContainer.layoutParams as RelativeLayout.LayoutParams
                            layoutParams.marginEnd = it
                            layoutParams.bottomMargin = it
                            // Assigning the layout params back is what makes the view lay itself
                            // out again with the new margins.
                            infoContainer.layoutParams = layoutParams


                            // The favourite button may be absent from the view; in that case only
                            // the info container is adjusted.
                            val customView: View? = view?.findViewById(R.id.favorite_button_layout)
                            customView?.let {
                                val layoutParams = it.layoutParams as RelativeLayout.LayoutParams
                                layoutParams.marginEnd = cornerBottomPaddingHorizontal
                                layoutParams.bottomMargin = cornerBottomPaddingHorizontal
                                it.layoutParams = layoutParams
                            }
                        }
                    } else {
                        MyApplication.logTag
                    }
                }
            }
        }
    }

    /**
     * Reads the ids of the tables marked invalidated in the modification log, taking column 0 of
     * each row, and resets those marks only if any were found.
     */
    fun collectInvalidatedIds(): HashSet<Int> {
        // A set removes duplicates, so rows with ids 2, 5 and 5 yield {2, 5}.
        val invalidatedIds = HashSet<Int>()
        val cursor: Cursor = (target as InvalidationTracker).database.query(JsonFailure("SELECT * FROM room_table_modification_log WHERE invalidated = 1;", 0))
        try {
            while (cursor.moveToNext()) {
                val tableId = cursor.getInt(0)
                invalidatedIds.add(tableId)
            }
        } finally {
            // The cursor is closed even when reading a row fails, and the exception still
            // propagates to branch 8.
            cursor.close()
        }
        // The cleanup update runs only when at least one row was read, so an empty log never
        // triggers a write.
        if (!invalidatedIds.isEmpty()) {
            (target as InvalidationTracker).cleanupStatement.executeUpdateDelete()
        }
        return invalidatedIds
    }
}
