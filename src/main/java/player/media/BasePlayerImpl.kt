/*
 * Implements playback navigation and play/pause on top of ExoPlayerImplCore, along with accessors
 * into an AppContext and small log-level and queue helpers, all sharing the single target field.
 * Every seek path ends in the abstract seekToInternal, which the subclass supplies with a window
 * index, a position and a repeat flag. Previous and next lookups ask the player's timeline for a
 * neighbouring index after turning repeat mode 1 into 0, and -1 from the timeline means there is
 * none. When no seek applies, the command methods end in verifyApplicationThread. Which methods
 * work depends on the constructor that set target, because each one casts it differently.
 */
package player.media

import android.content.Context
import androidx.media3.common.L_2
import androidx.media3.common.P_2
import androidx.media3.exoplayer.ExoPlayerImplCore
import app.callback.PlayerListener
import app.callback.SessionController
import app.callback.SessionHandle
import app.callback.SessionRequest
import app.callback.TrackSession
import app.core2.AppContext
import app.core2.AudioComponent
import app.core2.DeviceComponent
import app.core2.EnginePrefs
import app.core2.MainThreadFlagSupplier
import app.core2.MeasurementLogger
import app.core2.TaskScheduler
import app.core2.EngineUtils
import bandwidth.BandwidthMeterHolder
import java.util.ArrayDeque
import org.koin.core.logger.Level as LogLevel
import util.Checks
import kotlin.math.max
import kotlin.math.min

/**
 * The type of target depends on the constructor: AppContext, P_2, ArrayDeque, LogLevel or any
 * object. Each method casts it to the type it needs and throws ClassCastException if it was built
 * another way. Methods that cast this require the subclass to be an ExoPlayerImplCore.
 */
abstract class BasePlayerImpl : SessionController, L_2, DeviceComponent {

    /**
     * Set once by the constructor that ran. k, d0, O and z pass it to timeline.m as a P_2. The
     * device accessors need an AppContext, isLoggable a LogLevel, addToQueue an ArrayDeque and
     * setSessionParameters a PlayerListener.
     */
    val target: Any

    constructor(target: Any) {
        this.target = target
    }

    constructor(appContext: AppContext) {
        Checks.checkNotNull(appContext)
        target = appContext
    }

    /**
     * Kind 3 stores a new P_2 for the timeline queries. Any other value, for example 0 or 5,
     * stores an empty ArrayDeque with initial capacity 20.
     */
    constructor(kind: Int) {
        when (kind) {
            3 -> target = P_2()
            else -> target = ArrayDeque<ContentItem>(20)
        }
    }

    constructor(level: LogLevel) {
        target = level
    }

    /**
     * Receives every seek made in this class. isRepeatingCurrentItem is true only when the
     * neighbouring index found by u or X equals the current index.
     */
    abstract fun seekToInternal(windowIndex: Int, positionMs: Long, isRepeatingCurrentItem: Boolean)

    abstract fun log(level: LogLevel, str: String)

    override fun g(windowIndex: Int, positionMs: Long) {
        seekToInternal(windowIndex, positionMs, isRepeatingCurrentItem = false)
    }

    override fun o() {
        // Seeks the current window using the sentinel position that k() also returns for an empty
        // timeline, rather than an explicit time.
        seekToInternal((this as ExoPlayerImplCore).getCurrentMediaItemIndex(), -9223372036854775807L, false)
    }

    override fun t(positionMs: Long) {
        seekToInternal((this as ExoPlayerImplCore).getCurrentMediaItemIndex(), positionMs, false)
    }

    override fun p(): Boolean {
        val player = this as ExoPlayerImplCore
        val timeline = player.S()
        val previousIndex: Int
        // An empty timeline has no neighbour, so the index is forced to -1 without querying the
        // timeline.
        if (timeline.p()) {
            previousIndex = -1
        } else {
            val currentWindowIndex = player.getCurrentMediaItemIndex()
            player.J0()
            val repeatMode = player.T
            // Repeat mode 1 reaches the timeline as 0 and every other mode is passed unchanged,
            // for example 2 stays 2. U goes in as the third argument.
            val repeatMode2 = if (repeatMode == 1) 0 else repeatMode
            player.J0()
            previousIndex = timeline.k(currentWindowIndex, repeatMode2, player.U)
        }
        // A -1 from the timeline lookup is the only result that reports no previous window.
        return previousIndex != -1
    }

    override fun u() {
        val player = this as ExoPlayerImplCore
        // Nothing moves on an empty timeline or while d() is true. Both cases reach only the J0
        // call at the bottom.
        if (!player.S().p() && !player.d()) {
            // hasPrevious chooses between the branches below, yet the index itself is queried
            // again inside them with the same repeat-mode mapping.
            val hasPrevious = p()
            // When the current window satisfies d0() but not z(), the position is ignored and the
            // command goes straight to the previous window.
            if (d0() && !z()) {
                if (hasPrevious) {
                    val timeline = player.S()
                    val previousIndex: Int
                    if (timeline.p()) {
                        previousIndex = -1
                    } else {
                        val currentWindowIndex = player.getCurrentMediaItemIndex()
                        player.J0()
                        val repeatMode = player.T
                        val repeatMode2 = if (repeatMode == 1) 0 else repeatMode
                        player.J0()
                        previousIndex = timeline.k(currentWindowIndex, repeatMode2, player.U)
                    }
                    if (previousIndex == -1) {
                        verifyApplicationThread()
                    } else if (previousIndex == player.getCurrentMediaItemIndex()) {
                        // The previous index equals the current one, so the same window restarts
                        // with the repeat flag set.
                        seekToInternal(player.getCurrentMediaItemIndex(), -9223372036854775807L, true)
                    } else {
                        seekToInternal(previousIndex, -9223372036854775807L, false)
                    }
                } else {
                    verifyApplicationThread()
                }
            } else {
                if (hasPrevious) {
                    val currentPosition = player.currentPosition
                    player.J0()
                    // The command steps back only near the start of the window. With x at 3000, a
                    // position of 2500 goes to the previous window, while 4000 falls through and
                    // restarts the current window at 0.
                    if (currentPosition <= player.x) {
                        val timeline = player.S()
                        val previousIndex: Int
                        if (timeline.p()) {
                            previousIndex = -1
                        } else {
                            val currentWindowIndex = player.getCurrentMediaItemIndex()
                            player.J0()
                            val repeatMode = player.T
                            val repeatMode2 = if (repeatMode == 1) 0 else repeatMode
                            player.J0()
                            previousIndex = timeline.k(currentWindowIndex, repeatMode2, player.U)
                        }
                        if (previousIndex == -1) {
                            verifyApplicationThread()
                            return
                        }
                        if (previousIndex == player.getCurrentMediaItemIndex()) {
                            seekToInternal(player.getCurrentMediaItemIndex(), -9223372036854775807L, true)
                            return
                        }
                        seekToInternal(previousIndex, -9223372036854775807L, false)
                        return
                    }
                }
                // Reached when there is no previous window or the position is past x.
                seekToInternal(player.getCurrentMediaItemIndex(), 0L, false)
            }
            return
        }
        verifyApplicationThread()
    }

    override fun X() {
        val player = this as ExoPlayerImplCore
        if (!player.S().p() && !player.d()) {
            // Moves to the next window when the timeline reports one. Otherwise, if d0() and O()
            // both hold, it seeks the current window again at the sentinel position.
            if (D()) {
                val timeline = player.S()
                val nextIndex: Int
                if (timeline.p()) {
                    nextIndex = -1
                } else {
                    val currentWindowIndex = player.getCurrentMediaItemIndex()
                    player.J0()
                    val repeatMode = player.T
                    val repeatMode2 = if (repeatMode == 1) 0 else repeatMode
                    player.J0()
                    // Repeats the lookup from D() so that the index itself is available here.
                    nextIndex = timeline.e(currentWindowIndex, repeatMode2, player.U)
                }
                if (nextIndex == -1) {
                    verifyApplicationThread()
                } else if (nextIndex == player.getCurrentMediaItemIndex()) {
                    seekToInternal(player.getCurrentMediaItemIndex(), -9223372036854775807L, true)
                } else {
                    seekToInternal(nextIndex, -9223372036854775807L, false)
                }
            } else if (d0() && O()) {
                seekToInternal(player.getCurrentMediaItemIndex(), -9223372036854775807L, false)
            } else {
                verifyApplicationThread()
            }
            return
        }
        verifyApplicationThread()
    }

    override fun setSessionParameters(sessionRequest: SessionRequest): SessionHandle {
        // The request is not read. target must be a PlayerListener, which only the Any constructor
        // can supply.
        return TrackSession(target as PlayerListener, 2)
    }

    override fun k(): Long {
        val player = this as ExoPlayerImplCore
        val timeline = player.S()

        // Returns the sentinel for an empty timeline. Otherwise it queries the current window into
        // the P_2 in target and converts that window's m field through y0.v_2.S.
        return if (timeline.p()) {
            -9223372036854775807L
        } else
            y0.v_2.S(
                timeline.m(
                    player.getCurrentMediaItemIndex(), target as P_2, 0L
                ).m
            )
    }

    override fun D(): Boolean {
        val player = this as ExoPlayerImplCore
        val timeline = player.S()
        val nextIndex: Int
        if (timeline.p()) {
            nextIndex = -1
        } else {
            val currentWindowIndex = player.getCurrentMediaItemIndex()
            player.J0()
            val repeatMode = player.T
            val repeatMode2 = if (repeatMode == 1) 0 else repeatMode
            player.J0()
            nextIndex = timeline.e(currentWindowIndex, repeatMode2, player.U)
        }
        return nextIndex != -1
    }

    override fun Y() {
        val player = this as ExoPlayerImplCore
        player.J0()
        // Moves forward by w from the current position, passed with command 12.
        seekToOffset(12, player.w)
    }

    override fun a0() {
        val player = this as ExoPlayerImplCore
        player.J0()
        // v is negated, so the position moves backwards. For example, 2000 minus 5000 gives -3000,
        // which seekToOffset clamps to 0.
        seekToOffset(11, -player.v)
    }

    override fun isPlaying(): Boolean {
        val player = this as ExoPlayerImplCore
        // All three conditions must hold. Any other B() state, or a nonzero Q(), reports not
        // playing even when h() is true.
        return player.B() == 3 && player.h() && player.Q() == 0
    }

    override fun H() {
        val player = this as ExoPlayerImplCore
        player.J0()
        // Play and pause differ only in the boolean passed to G0 together with 1.
        player.G0(1, true)
    }

    override fun pause() {
        val player = this as ExoPlayerImplCore
        player.J0()
        player.G0(1, false)
    }

    override fun K(command: Int): Boolean {
        val player = this as ExoPlayerImplCore
        player.J0()
        // Looks up the command number in the player's Z set after J0. The number is used directly
        // as the key and is not checked here.
        return player.Z.a.a.get(command)
    }

    override fun d0(): Boolean {
        val player = this as ExoPlayerImplCore
        val timeline = player.S()
        // d0, O and z share this shape: false on an empty timeline, otherwise a flag of the
        // current window read through the P_2 in target.
        return !timeline.p() && timeline.m(player.getCurrentMediaItemIndex(), target as P_2, 0L).a()
    }

    override fun O(): Boolean {
        val player = this as ExoPlayerImplCore
        val timeline = player.S()
        return !timeline.p() && timeline.m(player.getCurrentMediaItemIndex(), target as P_2, 0L).i
    }

    override fun z(): Boolean {
        val player = this as ExoPlayerImplCore
        val timeline = player.S()
        return !timeline.p() && timeline.m(player.getCurrentMediaItemIndex(), target as P_2, 0L).h
    }

    /**
     * command is not read in the body. v is a signed offset added to the current position.
     */
    fun seekToOffset(command: Int, v: Long) {
        val player = this as ExoPlayerImplCore
        val positionMs: Long = v.plus(player.currentPosition)
        player.J0()

        // While d() is true, the upper bound comes from the playing period's a(b, c), reached
        // through the playback info. Otherwise it comes from k().
        val durationMs: Long = if (player.d()) {
            val playbackInfo = player.r0
            val mediaPeriodId = playbackInfo.b
            val periodUid = mediaPeriodId.a
            val playbackInfoTimeline = playbackInfo.a
            val period = player.o
            playbackInfoTimeline.g(periodUid, period)
            y0.v_2.S(period.a(mediaPeriodId.b, mediaPeriodId.c))
        } else {
            player.k()
        }

        // The sentinel means the length is unknown, so only the lower bound applies. With position
        // 3000, offset 5000 and duration 6000 the result is 6000; with the sentinel it stays 8000;
        // anything below zero becomes 0.
        val finalPositionMs = if (durationMs != -9223372036854775807L) min(positionMs, durationMs) else positionMs

        seekToInternal(player.getCurrentMediaItemIndex(), max(finalPositionMs, 0L), false)
    }

    override fun getDeviceInfo(): MainThreadFlagSupplier {
        // getDeviceInfo through getLoadControl all need the AppContext constructor.
        return (target as AppContext).mainThreadFlagSupplier
    }

    override fun getAudioComponent(): TaskScheduler {
        val taskScheduler = (target as AppContext).taskScheduler
        // The scheduler is checked with requireCreated, while the analytics, track selector and
        // load control holders use requireInitialized.
        AppContext.requireCreated(taskScheduler)
        return taskScheduler
    }

    override fun getVideoComponent(): MeasurementLogger {
        val measurementLogger = (target as AppContext).measurementLogger
        AppContext.requireCreated(measurementLogger)
        return measurementLogger
    }

    override fun getApplicationContext(): Context {
        return (target as AppContext).context
    }

    /**
     * Only calls J0. It is used wherever a command ends without seeking.
     */
    fun verifyApplicationThread() {
        (this as ExoPlayerImplCore).J0()
    }

    fun isLoggable(lvl: LogLevel): Boolean {
        // True when lvl is ordered at or after the stored level, so a stored level later in
        // LogLevel's order filters out the earlier ones.
        return (target as LogLevel).compareTo(lvl) <= 0
    }

    fun addToQueue(audioItem: ContentItem) {
        @Suppress("UNCHECKED_CAST")
        val queue = target as ArrayDeque<ContentItem>
        // Once 20 items are queued, further items are dropped without any error. The deque's
        // initial capacity alone would not cap its size.
        if (queue.size < 20) {
            queue.offer(audioItem)
        }
    }

    override fun getBandwidthMeter(): BandwidthMeterHolder {
        return (target as AppContext).bandwidthMeterHolder
    }

    fun releaseAudio() {
        val taskScheduler = (target as AppContext).taskScheduler
        AppContext.requireCreated(taskScheduler)
        // Releases the same scheduler that getAudioComponent returns, after the same
        // requireCreated check.
        taskScheduler.release()
    }

    fun getAnalyticsCollector(): AudioComponent {
        val audioComponent = (target as AppContext).audioComponent
        AppContext.requireInitialized(audioComponent)
        return audioComponent
    }

    fun getTrackSelector(): EngineUtils {
        val trackSelectorHolder = (target as AppContext).trackSelectorHolder
        AppContext.requireInitialized(trackSelectorHolder)
        return trackSelectorHolder
    }

    fun getLoadControl(): EnginePrefs {
        val loadControlHolder = (target as AppContext).loadControlHolder
        AppContext.requireInitialized(loadControlHolder)
        return loadControlHolder
    }
}
