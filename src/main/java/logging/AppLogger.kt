/*
 * Sends the app's messages to Android logcat at debug, info, warn and error levels. AppLogger's
 * methods hand off to Logger2, which writes under the fixed tag. The exception is log, which can
 * use a one-off tag set just before by tag. That pending tag is the only shared state, so tag must
 * directly precede the log call it is meant for.
 */
package logging

import android.util.Log

/**
 * The app's logger: every message goes to logcat under the tag "ELibraryReader". The same calls
 * are reachable as AppLogger.x, AppLogger.logger.x and AppLogger.Logger2.x.
 */
object AppLogger {
    const val TAG = "ELibraryReader"

    @JvmField
    val logger = Logger2

    /** The tag of the next [log] message only; later messages go under [TAG] again. */
    @Volatile
    private var nextTag: String? = null

    @JvmStatic fun tag(tag: String) { nextTag = tag }
    @JvmStatic fun log(msg: String?) {
        // Reading and then clearing the pending tag makes it apply to one message. For example,
        // tag("Sync"), log("a"), log("b") writes "a" under Sync and "b" under ELibraryReader. Only
        // log clears it, so d, info and the rest leave a pending tag waiting for the next log
        // call.
        val tag = nextTag
        nextTag = null
        if (tag == null) Logger2.log(msg) else Log.d(tag, msg.toString())
    }
    @JvmStatic fun d(msg: String?) = Logger2.debug(msg)
    @JvmStatic fun d(t: Throwable?, msg: String?) = Logger2.d(t, msg)
    @JvmStatic fun debug(msg: String?) = Logger2.debug(msg)
    @JvmStatic fun i(msg: String?) = Logger2.info(msg)
    @JvmStatic fun info(msg: String?) = Logger2.info(msg)
    @JvmStatic fun w(msg: String?) = Logger2.warn(msg)
    @JvmStatic fun warn(msg: String?) = Logger2.warn(msg)
    @JvmStatic fun e(msg: String?) = Logger2.error(msg)
    @JvmStatic fun error(msg: String?) = Logger2.error(msg)
    @JvmStatic fun error(t: Throwable?, msg: String?) = Logger2.error(t, msg)
    @JvmStatic fun exception(t: Throwable?, msg: String?) = Logger2.exception(t, msg)

    object Logger2 {
        // A null message is written as the text "null", because Kotlin's toString on a null
        // reference returns that string.
        @JvmStatic fun log(msg: String?) { Log.d(TAG, msg.toString()) }
        @JvmStatic fun d(msg: String?) { Log.d(TAG, msg.toString()) }
        @JvmStatic fun d(t: Throwable?, msg: String?) { Log.d(TAG, msg.toString(), t) }
        @JvmStatic fun debug(msg: String?) { Log.d(TAG, msg.toString()) }
        @JvmStatic fun info(msg: String?) { Log.i(TAG, msg.toString()) }
        @JvmStatic fun warn(msg: String?) { Log.w(TAG, msg.toString()) }
        @JvmStatic fun warn(t: Throwable?, msg: String?) { Log.w(TAG, msg.toString(), t) }
        @JvmStatic fun error(msg: String?) { Log.e(TAG, msg.toString()) }
        @JvmStatic fun error(t: Throwable?, msg: String?) { Log.e(TAG, msg.toString(), t) }
        @JvmStatic fun exception(t: Throwable?, msg: String?) { Log.e(TAG, msg.toString(), t) }
    }
}
