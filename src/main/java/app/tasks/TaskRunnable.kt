/*
 * Packages one deferred task as a Runnable that holds a kind, a target, an int value and a
 * payload, and run() casts target and payload to the types that kind needs. The first constructor
 * always sets kind 1, and the other two store the same fields but take the payload and the int in
 * swapped order. Kinds 3 and 4 deliver activity results through a ComponentResultRegistry, and the
 * default kind notifies every unreleased listener holder in a set.
 */
package app.tasks

import android.content.Intent
import android.content.IntentSender
import android.util.Pair
import androidx.media3.exoplayer.S_2
import app.activity.ComponentResultRegistry
import app.analytics.AnalyticsCollector
import app.contract.ImmediateResult
import app.dialog.ResultSink
import app.groupmessage.DialogController
import app.source.MediaPeriodId
import app.util.ListenerEvent
import app.util.ListenerHolder
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArraySet

class TaskRunnable : Runnable {
    // Selects which task run() performs.
    @JvmField val kind: Int
    /**
     * The object the task works on; its real type depends on kind and is cast in run().
     */
    @JvmField val target: Any?
    @JvmField val value: Int
    /**
     * The argument handed to the target; like target, its type depends on kind.
     */
    @JvmField val payload: Any?

    constructor(target: DialogController, id: Int, payload: Serializable?) {
        this.kind = 1
        this.target = target
        this.value = id
        this.payload = payload
    }

    constructor(target: Any?, id: Int, payload: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.value = id
        this.payload = payload
    }

    constructor(target: Any?, value: Any?, id: Int, kind: Int) {
        this.kind = kind
        this.target = target
        this.payload = value
        this.value = id
    }

    override fun run() {
        when (kind) {
            0 -> {
                // Kind 0 passes the target's code and detail, together with value, to the receiver
                // stored in payload.
                val target = target as EventInfo
                (payload as EventReceiver).onEvent(target.code, target.detail, value)
            }

            1 -> {
                val target = target as DialogController
                (target.resultSink as ResultSink).deliver(value, payload as Serializable?)
            }

            2 -> {
                val target = target as S_2
                // The pair's first element is read as an int and its second as a MediaPeriodId,
                // and both are forwarded along with value.
                val payload = payload as Pair<*, *>
                (target.b.i as AnalyticsCollector).notifyPeriod(payload.first as Int, payload.second as MediaPeriodId, value)
            }

            3 -> {
                val target = target as ComponentResultRegistry
                val payload = payload as ImmediateResult<*>
                // A request code with no registered key drops the result.
                val key = target.requestCodeToKey[value]
                if (key != null) {
                    val result = target.keyToCallback[key]
                    if (result != null && result.callback != null) {
                        val dispatcher = result.callback
                        // remove returns true only once per launch, so a callback receives a
                        // result at most once for each launch.
                        if (target.launchedKeys.remove(key)) {
                            dispatcher.onResult(payload.value)
                        }
                    } else {
                        // With no callback yet, the parsed result is stored under its key and any
                        // raw pending result for that key is dropped, so the parsed value takes
                        // its place.
                        target.pendingResults.remove(key)
                        target.parsedPendingResults[key] = payload.value
                    }
                }
            }

            4 -> {
                val target = target as ComponentResultRegistry
                val exception = payload as IntentSender.SendIntentException
                val data = Intent()
                    .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                    .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception)
                // Result code 0 is the platform's canceled code, and the intent carries the send
                // exception for the receiver to read.
                target.dispatchResult(value, 0, data)
            }

            else -> for (listenerHolder in (target as CopyOnWriteArraySet<ListenerHolder<Any>>)) {
                // Released holders are skipped, and a value of -1 means no flag is added; the
                // set's iteration uses a snapshot, so changes to it during the loop do not affect
                // this pass.
                if (!listenerHolder.released) {
                    if (value != -1) {
                        listenerHolder.flags.add(value)
                    }
                    listenerHolder.needsIteration = true
                    (payload as ListenerEvent<Any>).invoke(listenerHolder.listener)
                }
            }
        }
    }
}
