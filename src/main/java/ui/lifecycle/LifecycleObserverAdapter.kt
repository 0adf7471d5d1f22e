/*
 * Adapts several kinds of lifecycle listener to one LifecycleEventObserver, choosing the behaviour
 * by kind, which each constructor sets together with target and observer. Kinds 0, 1 and 3 remove
 * themselves from the lifecycle once their condition is met. Kind 2 forwards events to a
 * DefaultLifecycleObserver and then to an optional next observer. Kind 4 looks up cached handler
 * info for the wrapped object's class and runs the handlers for the event and for ON_ANY. Each
 * branch casts target and observer to the types its constructor stored, so a mismatched call to
 * the general constructor fails with ClassCastException at the first event.
 */
package ui.lifecycle

import android.os.Handler
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Lifecycle.Event
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.b_2
import androidx.lifecycle.d_2
import androidx.lifecycle.x_2
import app.addnote.ReaderView
import app.background.TaskDispatcher
import app.savedstate.WindowController

/**
 * Lifecycle observer whose reaction to events is selected by [kind].
 */
class LifecycleObserverAdapter : LifecycleEventObserver {
    /**
     * Kind 0 handles a reader frame, 1 a handler, 2 a default observer, 3 a lifecycle, and any
     * other value takes the cached-handler path. Kinds 1 and 3 come only from the general
     * constructor.
     */
    private val kind: Int
    private val target: Any?
    private val observer: Any?

    constructor(
        kind: Int,
        target: Any?,
        observer: Any?,
    ) {
        this.kind = kind
        this.target = target
        this.observer = observer
    }

    constructor(
        readerView: ReaderView,
        target: ReaderFrame,
    ) {
        kind = 0
        this.target = target
        observer = readerView
    }

    constructor(
        defaultLifecycleObserver: DefaultLifecycleObserver,
        next: LifecycleEventObserver?,
    ) {
        kind = 2
        this.target = defaultLifecycleObserver
        observer = next
    }

    constructor(wrapped: x_2) {
        kind = 4
        this.target = wrapped
        val cache = d_2.c
        val wrappedClass = wrapped.javaClass
        // The class's info is read from the cache map and is computed through cache.a only when it
        // is absent.
        var info = cache.a[wrappedClass] as b_2?
        if (info == null) {
            info = cache.a(wrappedClass, null)
        }
        observer = info
    }

    override fun onStateChanged(source: LifecycleOwner, event: Event) {
        when (kind) {
            0 -> {
                val localReaderView = observer as ReaderView
                // While the lock is held, the observer stays registered and tries again on the
                // next event of any kind.
                if (!localReaderView.lock.isLocked()) {
                    source.lifecycle.removeObserver(this)
                    val itemView = (target as ReaderFrame).frameLayout
                    // Removal happens before this check, so a frame that is not attached to the
                    // window at that moment is never attached by this observer.
                    if (itemView.isAttachedToWindow) {
                        localReaderView.attachFrame(target)
                    }
                    return
                }
                return
            }

            1 -> {
                // Other events are ignored. On destroy, the pending dispatcher is removed from the
                // handler before the observer unregisters.
                if (event == Event.ON_DESTROY) {
                    (target as Handler).removeCallbacks(observer as TaskDispatcher)
                    source.lifecycle.removeObserver(this)
                    return
                }

                return
            }

            2 -> {
                // Each event reaches the matching callback of the wrapped observer, and every
                // event is then passed on to next when there is one.
                when (event) {
                    Event.ON_CREATE -> {
                        (target as DefaultLifecycleObserver).onCreate(source)
                    }

                    Event.ON_START -> {
                        (target as DefaultLifecycleObserver).onStart(source)
                    }

                    Event.ON_RESUME -> {
                        (target as DefaultLifecycleObserver).onResume(source)
                    }

                    Event.ON_PAUSE -> {
                        (target as DefaultLifecycleObserver).onPause(source)
                    }

                    Event.ON_STOP -> {
                        (target as DefaultLifecycleObserver).onStop(source)
                    }

                    Event.ON_DESTROY -> {
                        (target as DefaultLifecycleObserver).onDestroy(source)
                    }

                    Event.ON_ANY -> {
                        // ON_ANY is treated as a caller error here and is not forwarded.
                        throw IllegalArgumentException("ON_ANY must not been send by anybody")
                    }

                    else -> {}
                }
                (observer as LifecycleEventObserver?)?.onStateChanged(source, event)
                return
            }

            3 -> {
                // Unregisters from the stored Lifecycle before calling onStarted, so a later
                // ON_START does not reach it again.
                if (event == Event.ON_START) {
                    (target as Lifecycle).removeObserver(this)
                    (observer as WindowController).onStarted()
                    return
                }

                return
            }

            else -> {
                observer as b_2
                val handlers = observer.a
                val wrapped = target as x_2
                // Handlers for the specific event run first, then those registered for ON_ANY. A
                // missing list is passed on as null.
                b_2.a(
                    handlers[event] as List<*>?,
                    source,
                    event,
                    wrapped
                )
                b_2.a(
                    handlers[Event.ON_ANY] as List<*>?,
                    source,
                    event,
                    wrapped
                )
                return
            }
        }
    }
}
