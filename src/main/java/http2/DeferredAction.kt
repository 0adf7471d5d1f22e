/*
 * DeferredAction packs a case number with two untyped values and, when invoked, casts them back
 * and runs the matching action. Cases 0 to 2 handle connection settings and refused streams, cases
 * 3 to 8 and 15 resolve Koin view models, case 9 converts JSON, cases 10 to 12 work on downloads,
 * case 13 builds an item lazily, case 14 names a settings file, and any other index pushes
 * parameters onto a scope. Case 2 installs new peer settings and then queues case 0 on the
 * connection's settings queue, so the listener hears of them later. A receiver or capture of the
 * wrong type throws ClassCastException.
 */
package http2

import app.activities.ActivitiesFragment
import app.activities.ActivitiesViewModel
import app.addnote.AddNoteFragment
import android.content.Context
import android.os.Handler
import com.tonyodev.fetch2core.Func as ResultCallback
import app.util2.ListUtils
import db.AnnotationListItem
import downloader.BookDownloader
import downloads.DownloadListener
import downloads.FetchHandler
import downloads.PostResultTask
import com.tonyodev.fetch2.Status as DownloadState
import com.tonyodev.fetch2.Fetch as FetchClient
import fetchcore.FetchContext
import app.glossary.GlossaryFragment
import app.glossary.GlossaryViewModel
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderFragment
import org.koin.core.scope.Scope as DependencyScope
import json.JsonConverter
import app.json.JsonFailure
import app.notes.NoteListViewModel
import org.koin.core.parameter.ParametersHolder as ContentItem
import album.AlbumPickerState
import platform.PlatformLog
import app.reader.ReaderViewModel
import reporting.HttpMethods
import app.review.ui.ReviewFragment
import app.review.ui.ReviewViewModel
import app.task2.TaskRunnable
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import androidx.lifecycle.ViewModelStoreOwner
import app.search2.SearchFragment
import search.SearchViewModel
import storage.AppDatabase
import com.tonyodev.fetch2.Download as DownloadEntry
import tasks.QueueTasks
import reader.toc.TableOfContentsFragment
import ui.reader.ReaderViewModel as TableOfContentsViewModel
import app.reader.util.ReaderHelpers
import java.io.File
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass

// Runs one of several deferred actions, chosen by caseIndex, on the captured receiver and value.
@OptIn(KoinInternalApi::class)
class DeferredAction(val caseIndex: Int, val receiver: Any?, val capture: Any?) : () -> Any? {
    // The client argument is not used.
    constructor(function: () -> Any?, context: FetchContext, client: FetchClient) : this(10, function, context)

    /**
     * Casts to function types and generic lists are not fully checked at runtime, so a wrong
     * element or return type shows up only where the value is later used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (caseIndex) {
        // Case 0 is queued by case 2 with the connection and the ref that holds the merged
        // settings, and passes both to the listener.
        0 -> {
            val connection = this.receiver as AddHighlightsContinuation
            // The ref is read only when this runs, and case 2 sets its element before queueing.
            val settingsRef = this.capture as Ref.ObjectRef<*>
            connection.listener.onSettings(connection, settingsRef.element as ConnectionSettings)
            Unit
        }
        // If the listener throws IOException, the failure is logged and the stream is closed with
        // PROTOCOL_ERROR rather than left open.
        1 -> {
            try {
                (this.receiver as AddHighlightsContinuation).listener.refuseStream(this.capture as WebViewMarginRunnable)
            } catch (e: IOException) {
                val message = "Http2Connection.Listener failure for " + (this.receiver as AddHighlightsContinuation).connectionName
                PlatformLog.log(message, 4, e)
                val stream = this.capture as WebViewMarginRunnable
                try {
                    stream.close(UploadCallback.PROTOCOL_ERROR, e)
                } catch (ignored: IOException) {
                    // Ignore
                }
            }
            Unit
        }
        // Case 2 merges an incoming settings frame into the peer settings, installs the result,
        // and applies it to the writer.
        2 -> {
            var delta: Long

            val reader = this.receiver as ConnectionFrameHandler
            val settings = this.capture as ConnectionSettings
            var streamsToNotify: Array<WebViewMarginRunnable>? = null
            val ref = Ref.ObjectRef<ConnectionSettings>()
            val connection: AddHighlightsContinuation = reader.connection
            // The writer lock covers both the settings swap and applySettings, so no other write
            // on this writer can run between them.
            synchronized(connection.writer) {
                synchronized(connection) {
                    val previous = connection.peerSettings
                    ref.element = ConnectionSettings()
                    val merged = ref.element!!
                    // The previous settings go in first and the incoming ones second, so the
                    // incoming frame is applied on top of what was already known.
                    merged.mergeFrom(previous)
                    merged.mergeFrom(settings)
                    // Difference in the initial window size, applied to every open stream below.
                    delta = merged.initialWindowSize().toLong() - previous.initialWindowSize()
                    // Streams are copied only when the window changed and some are open, and the
                    // copy lets the loop below run without the connection lock.
                    if (delta != 0L && !connection.streams.isEmpty()) {
                        streamsToNotify = connection.streams.values.toTypedArray()
                    }
                    connection.peerSettings = ref.element!!
                    // The listener is told through the settings queue, not inline, so its code
                    // does not run inside these locks.
                    QueueTasks.execute(connection.settingsQueue, connection.connectionName + " onSettings", DeferredAction(0, connection, ref))
                }
                try {
                    connection.writer.applySettings(ref.element!!)
                } catch (e: IOException) {
                    // After a failed write the connection is failed, but the stream windows below
                    // are still adjusted.
                    connection.failConnection(e)
                }
            }
            // Each stream is locked on its own. If the initial window goes from 65535 to 100000,
            // delta is 34465 and each stream's send window grows by that much, while a negative
            // delta shrinks each window and can take it below zero.
            streamsToNotify?.let { streams ->
                for (stream in streams) {
                    synchronized(stream) {
                        stream.sendWindowSize += delta
                        // Only a larger window wakes waiting threads, since a smaller one gives
                        // them nothing new to send, and notifyAll is legal here because the
                        // stream's monitor is held.
                        if (delta > 0L) {
                            (stream as Object).notifyAll()
                        }
                    }
                }
            }
            Unit
        }
        3 -> {
            // The store comes from the owner the capture produces, and the extras and scope come
            // from the receiver. Cases 4 to 8 and 15 follow the same pattern.
            val owner = (receiver as ActivitiesFragment)
            // The capture is invoked on each call and its result must be the same fragment type as
            // the receiver, and the key, qualifier and parameters are passed as null.
            val viewModelStore = ((capture as () -> ViewModelStoreOwner).invoke() as ActivitiesFragment).viewModelStore
            val creationExtras = owner.defaultViewModelCreationExtras
            val scope = owner.getKoinScope()
            resolveViewModel(ActivitiesViewModel::class, viewModelStore, null, creationExtras, null, scope, null)
        }
        4 -> {
            val owner = (receiver as GlossaryFragment)
            val viewModelStore = ((capture as () -> ViewModelStoreOwner).invoke() as GlossaryFragment).viewModelStore
            val creationExtras = owner.defaultViewModelCreationExtras
            val scope = owner.getKoinScope()
            resolveViewModel(GlossaryViewModel::class, viewModelStore, null, creationExtras, null, scope, null)
        }
        5 -> {
            val owner = (receiver as AddNoteFragment)
            val viewModelStore = ((capture as () -> ViewModelStoreOwner).invoke() as AddNoteFragment).viewModelStore
            val creationExtras = owner.defaultViewModelCreationExtras
            val scope = owner.getKoinScope()
            // This case resolves NoteListViewModel, with AddNoteFragment as the owner.
            resolveViewModel(NoteListViewModel::class, viewModelStore, null, creationExtras, null, scope, null)
        }
        6 -> {
            val owner = (receiver as ReviewFragment)
            val viewModelStore = ((capture as () -> ViewModelStoreOwner).invoke() as ReviewFragment).viewModelStore
            val creationExtras = owner.defaultViewModelCreationExtras
            val scope = owner.getKoinScope()
            resolveViewModel(ReviewViewModel::class, viewModelStore, null, creationExtras, null, scope, null)
        }
        7 -> {
            val owner = (receiver as SearchFragment)
            val viewModelStore = ((capture as () -> ViewModelStoreOwner).invoke() as SearchFragment).viewModelStore
            val creationExtras = owner.defaultViewModelCreationExtras
            val scope = owner.getKoinScope()
            resolveViewModel(SearchViewModel::class, viewModelStore, null, creationExtras, null, scope, null)
        }
        8 -> {
            val owner = (receiver as TableOfContentsFragment)
            val viewModelStore = ((capture as () -> ViewModelStoreOwner).invoke() as TableOfContentsFragment).viewModelStore
            val creationExtras = owner.defaultViewModelCreationExtras
            val scope = owner.getKoinScope()
            resolveViewModel(TableOfContentsViewModel::class, viewModelStore, null, creationExtras, null, scope, null)
        }
        // Case 9 uses the receiver as the converter and the capture as the target class, and
        // returns the converted value.
        9 -> JsonConverter.fromJson(receiver as JsonConverter, capture as KClass<*>)

        // Case 10 is what the secondary constructor builds: the receiver function yields the
        // deleted downloads, each is logged and reported to the listener, and then the whole list
        // is posted to the handler.
        10 -> {
            val context = this.capture as FetchContext
            try {
                val list = (receiver as () -> Any?).invoke() as List<DownloadEntry>
                for (download in list) {
                    (context.logger as JsonFailure).debug("Deleted download $download")
                    ((context.downloader as BookDownloader).listener as DownloadListener).onDeleted(download)
                }
                (context.handler as Handler).post(PostResultTask(null, list))
            } catch (e: Exception) {
                (context.logger as JsonFailure).e("Fetch with namespace " +  "LibGlobalFetchLib" + " error", e)
                // Any Exception, cast failures included, is logged here and swallowed, and the
                // case still returns Unit. The message passed on may be null.
                HttpMethods.log(e.message)
            }
            Unit
        }
        11 -> {
            val context = receiver as FetchContext
            val callback = capture as ResultCallback<*>
            // The group id is fixed, so the callback always gets the downloads of that one group.
            val list = (context.fetchHandler as FetchHandler).database.findByGroup(-1246295935)
            // The list is handed to the callback on the handler's thread, not on the calling one.
            val task = TaskRunnable(23, callback, list)
            (context.handler as Handler).post(task)
            Unit
        }
        // Case 12 stops the matching downloads, deletes their rows, marks each one REMOVED and
        // tells the delegate, then returns the list. Ids with no row are simply absent from it.
        12 -> {
            val fetchHandler: FetchHandler = (receiver as FetchContext).fetchHandler as FetchHandler
            val ids = this.capture as MutableList<Int>
            val database: AppDatabase = fetchHandler.database
            val list: ArrayList<DownloadEntry> = ListUtils.toArrayList(database.findByIds(ids))
            fetchHandler.stopAll(list)
            database.deleteAll(list)
            for (download in list) {
                download.state = DownloadState.REMOVED
                val delegate = database.delegate()
                // The delegate is fetched for each download and skipped when it is null.
                delegate?.onRemoved(download)
            }
            list
        }
        13 -> {
            val item = receiver as AnnotationListItem
            // The item is built once, and later calls keep the first instance even when given a
            // different capture.
            if (item.instance == null) {
                item.instance = item.build(capture as AlbumPickerState)
            }
            Unit
        }
        14 -> {
            // Case 14 only builds the path under the app's files directory and does not create the
            // file or its folder.
            val context = this.receiver as Context
            File(context.applicationContext.getFilesDir(), "datastore/" + "reader_settings.json")
        }

        15 -> {
            val owner = (this.receiver as ReaderFragment)
            val viewModelStore = ((this.capture as () -> ViewModelStoreOwner).invoke() as ReaderFragment).viewModelStore
            val creationExtras = owner.defaultViewModelCreationExtras
            val scope = owner.getKoinScope()
            resolveViewModel(ReaderViewModel::class, viewModelStore, null, creationExtras, null, scope, null)
        }
        else -> {
            // Every index not matched above, negative or above 15, ends here and returns the Unit
            // from addFirst.
            val scope = this.receiver as DependencyScope
            // The stack of this thread, made on first use.
            val stack = scope._parameterStackLocal.get() ?: ArrayDeque<ContentItem>().also { scope._parameterStackLocal.set(it) }
            stack.addFirst(this.capture as ContentItem)
        }
    }
}
