/*
 * Adapts a single wrapped object to many unrelated callback interfaces. Each method casts target
 * to the one type it needs and delegates to it, so a method only works on an instance whose target
 * has that type; any other target fails with ClassCastException. kind picks the branch only in
 * setSessionParameters, onResponse and onErrorResponse, and the other methods ignore it. The
 * stream-reading methods share an InputStream target and signal its end by throwing
 * EndOfFileException. The class holds no state beyond these two fields.
 */
package app.dispatch3

import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.AssetManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.background.ApplyResultDialog
import app.background.ConfirmCallback
import app.background.RequestHelper
import app.callback.IndexedCallback
import app.compat.ShapeAppearanceBuilder
import app.core.TaskHolder
import app.epayment.MultiPurposeAsyncTask
import app.groupmessage.StickerLoadTask
import app.model.Album
import app.readium.NoOpErrorListener
import app.temperature.ApplyTemperatureFragment
import app.temperature.ApplyTemperatureRecordFragment
import app.view.tree.TaggedWrapper
import com.alipay.sdk.app.PayTask
import com.android.volley.VolleyError
import com.ralravik.eclass.R
import com.ralravik.eclass.account.AccountChangePasswordActivity
import com.ralravik.eclass.digitalchannels.DC2AlbumActivity
import com.ralravik.eclass.digitalchannels.DC2AlbumListFragment
import com.ralravik.eclass.digitalchannels.PhotoClickListener
import com.ralravik.eclass.digitalchannels.PhotoListRequester
import com.ralravik.eclass.enotice.NoticeListFragment
import com.ralravik.eclass.eschoolbus.ApplyLeaveFragment
import com.ralravik.eclass.eschoolbus.ApplyLeaveListFragment
import com.ralravik.eclass.eschoolbus.RidingRecordFragment
import com.ralravik.eclass.homework.HomeworkFragment
import com.ralravik.eclass.imail.OnScrollChangedCallback
import com.ralravik.eclass.includes.MyApplication
import com.ralravik.eclass.paymentSIS.EPaymentSISFragment
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.data.DataRewinder
import com.bumptech.glide.load.data.StreamAssetPathFetcher
import com.bumptech.glide.load.data.StreamLocalUriFetcher
import com.ralravik.eclass.authorizationcode.AuthorizationConnectionHandler
import image.EndOfFileException
import contact.AssetFetcherFactory
import downloader.FileDownloader
import eventstore.EventStoreConfig
import app.store.EventDatabaseHelper
import eventstore.SQLiteEventStore
import eventstore.RowMapper
import fetch.DatabaseWrapper
import com.tonyodev.fetch2.Download
import image.ImageReader
import loader.AssetTrackSession
import loader.DownloadEntry
import loader.FetchCallback
import loader.CriticalSection
import app.callback.SessionController
import app.callback.SessionRequest
import app.callback.TrackSession
import loading.DismissCallback
import com.android.volley.Response
import org.chromium.support_lib_boundary.DropDataContentProviderBoundaryInterface
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil
import org.json.JSONException
import org.json.JSONObject
import prompt.ClickListenerDialog
import state.Toggle
import com.google.android.datatransport.runtime.TransportContext
import transport.TransportStore
import transportsync.WorkInitializer
import webview.ProviderFactory
import java.io.InputStream
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * Implements several callback interfaces on behalf of [target]; where one method
 * serves several callers, [kind] selects the behaviour.
 */
class SwitchDispatcher(
    @JvmField val target: Any?,
    val kind: Int) :
    DismissCallback,
    ImageReader,
    AssetFetcherFactory,
    Response.ErrorListener,
    SessionController, CriticalSection, FetchCallback,
    Toggle,
    ProviderFactory,
    PhotoClickListener,
    OnScrollChangedCallback,
    ClickListenerDialog,
    DataRewinder<Any>,
    Response.Listener<Any?>,
    ConfirmCallback {
    
    /**
     * Reads onFinished from the target on every access, so it is only valid when target is a
     * FileDownloader; the value is never cached here.
     */
    override val isEnabled: Boolean
        get() = (target as FileDownloader).onFinished
    
    /**
     * Builds its own TransportStore from the context with argument 1 and fixes kind to 0, which no
     * kind switch below names, so every switch takes its else branch.
     */
    constructor(ctx: Context) : this(
        target = TransportStore(ctx, 1),
        kind = 0
    )
    
    /**
     * Kind 11 is also named by no switch; this form gives forwardDownloadRecord the
     * DatabaseWrapper target it needs.
     */
    constructor(fetchDatabaseManagerWrapper: DatabaseWrapper) : this(
        target = fetchDatabaseManagerWrapper,
        kind = 11
    )
    
    fun getTarget(): Any? = target

    /**
     * Finds every transport context that still has at least one row in events and schedules each
     * one once. The join with DISTINCT collapses duplicates: a context with three events and
     * another with none yields one row for the first and nothing for the second. Rows are read and
     * mapped inside a transaction; if mapping throws, finally ends it without marking success and
     * the exception propagates before anything is scheduled. Always returns null.
     */
    override fun refreshTransportContexts(): Any? {
        val ts = (target as WorkInitializer)
        val sqlOpenHelper = ts.store as SQLiteEventStore
        val db = sqlOpenHelper.openDatabase()
        db.beginTransaction()
        val requiredContexts: List<TransportContext>
        try {
            val cursor = db.rawQuery(
                """SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id""",
                arrayOf<String>()
            )
            requiredContexts =
                SQLiteEventStore.mapRows(cursor, RowMapper.transportRowMapper) as List<TransportContext>
            db.setTransactionSuccessful()
        } finally {
            // Scheduling only starts after this, so the transaction is already closed when
            // contexts reach the handler.
            db.endTransaction()
        }
        for (context in requiredContexts) {
            // Every context gets the same second argument 1, whatever its priority or event count.
            ts.handler.schedule(context, 1)
        }
        return null
    }
    
    override fun dismiss() {
        val dialog = target as PayTask
        dialog.dismissLoading()
    }
    
    /**
     * Returns how many bytes were actually skipped, which is less than n only when the stream ends
     * first; a negative n skips nothing and returns 0. skip may return 0 without being at the end,
     * so a single read then tells a stall from end of stream and counts as one skipped byte.
     * Example: n = 10, skip returns 4, then 0 with read yielding a byte, then skip returns 5:
     * remaining goes 6, 5, 0 and the result is 10.
     */
    override fun skipBytes(n: Long): Long {
        if (n < 0) return 0
        var remainingBytes = n
        while (remainingBytes > 0) {
            val input = target as InputStream
            val skippedBytes = input.skip(remainingBytes)
            if (skippedBytes <= 0) {
                if (input.read() == -1) {
                    // Stopping with bytes still remaining makes the return value report the
                    // shortfall.
                    break // reached end of stream
                } else {
                    remainingBytes--
                }
            } else {
                remainingBytes -= skippedBytes
            }
        }
        return n - remainingBytes
    }
    
    /**
     * The provider hands back a raw invocation handler, and castToSuppLibClass wraps it as the
     * requested boundary interface; the converter and drop-data getters below do the same.
     */
    override fun getStatics(): StaticsBoundaryInterface {
        val webView = target as WebViewProviderFactoryBoundaryInterface
        val invocationHandler = webView.statics
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            StaticsBoundaryInterface::class.java,
            invocationHandler
        ) as StaticsBoundaryInterface
    }
    
    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface {
        val factory = (target as WebViewProviderFactoryBoundaryInterface)
        val invocationHandler = factory.webkitToCompatConverter
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            WebkitToCompatConverterBoundaryInterface::class.java,
            invocationHandler
        ) as WebkitToCompatConverterBoundaryInterface
    }
    
    /**
     * Unlike the getters around it, the feature list comes straight from the provider with no
     * wrapping.
     */
    override fun supportedFeatures(): Array<out String> {
        val webView = (target as WebViewProviderFactoryBoundaryInterface)
        return webView.supportedFeatures
    }
    
    override fun getDropDataProvider(): DropDataContentProviderBoundaryInterface {
        val factory = (target as WebViewProviderFactoryBoundaryInterface)
        val invocationHandler = factory.dropDataProvider
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            DropDataContentProviderBoundaryInterface::class.java,
            invocationHandler
        )
                as DropDataContentProviderBoundaryInterface
    }
    
    /**
     * Returns the byte as 0..255 in a Short; end of stream throws EndOfFileException instead of
     * surfacing read's -1.
     */
    override fun readByte(): Short {
        val inputStream = (target as InputStream)
        val b1 = inputStream.read()
        if (b1 == -1) {
            throw EndOfFileException()
        }
        return b1.toShort()
    }
    
    override fun readUnsignedShort(): Int {
        // Big-endian: Kotlin evaluates the left operand first, so the first byte read is the high
        // one. Bytes 0x12 then 0x34 give 0x1234 = 4660. End of stream on either byte throws from
        // readByte.
        return (readByte().toInt() shl 8) or readByte().toInt()
    }
    
    override fun cleanup() {
    
    }
    
    /**
     * Keeps reading until len bytes are in buffer from offset 0 or the stream ends, and returns
     * the count. A short stream is not an error: len = 8 with 5 bytes left returns 5.
     * EndOfFileException is thrown only when nothing was read and the stream was already at its
     * end; len = 0 skips the loop and returns 0 without throwing.
     */
    override fun readFully(len: Int, buffer: ByteArray?): Int {
        var count = len
        val inputStream = (target as InputStream)
        var totalRead = 0
        var read = 0
        while (totalRead < count) {
            read = inputStream.read(buffer, totalRead, count - totalRead)
            if (read == -1) {
                break
            }
            totalRead += read
        }
        if (totalRead == 0 && read == -1) {
            throw EndOfFileException()
        }
        return totalRead
    }
    
    /**
     * Uses neither target nor kind; each call creates a new fetcher for that asset path.
     */
    override fun openAsset(assets: AssetManager?, filename: String?): DataFetcher<*> {
        return StreamAssetPathFetcher(assets, filename)
    }
    
    /**
     * Rewinds by setting position to 0 and returns the same buffer instance. The limit is
     * unchanged, so the bytes up to it can be read again. Calling position through Buffer binds to
     * Buffer.position(int) rather than the ByteBuffer override.
     */
    override fun rewindAndGet(): Any {
        val buffer = (target as ByteBuffer)
        (buffer as Buffer).position(0)
        return buffer
    }
    
    /**
     * Requires a ContentResolver target; each call creates a new fetcher over it for the given
     * uri.
     */
    override fun openUri(uri: Uri?): DataFetcher<*> {
        return StreamLocalUriFetcher(target as ContentResolver, uri)
    }
    
    /**
     * The database helper is taken from the TaggedWrapper target at call time, while the options
     * are read from EventStoreConfig.options.
     */
    override fun get(): Any {
        // Each call builds a new SQLiteEventStore from the Options the wrapper holds.
        return SQLiteEventStore(
            NoOpErrorListener(5),
            IndexedCallback(5),
            EventStoreConfig.options,
            (target as TaggedWrapper).get() as EventDatabaseHelper
        )
    }
    
    /**
     * Requires a DatabaseWrapper target, as the second constructor sets, and passes the record to
     * saveDownload unchanged.
     */
    fun forwardDownloadRecord(downloadInfo: Download) {
        val wrapper = (target as DatabaseWrapper)
        wrapper.saveDownload(downloadInfo)
    }
    
    /**
     * Kind 5 gets an AssetTrackSession over the AssetManager target. Every other kind, including 0
     * and 11 from the constructors, gets a DownloadEntry. Both are constructed with this
     * dispatcher.
     */
    override fun setSessionParameters(sessionRequest: SessionRequest): TrackSession {
        
        return when (kind) {
            5 -> AssetTrackSession(
                0,
                target as AssetManager,
                this
            )
            
            else -> {
                DownloadEntry(this)
            }
        }
    }
    
    /**
     * Opens the album screen for the clicked album. The fragment's account and student ids and the
     * album's two ids go in as extras, and the result returns to the fragment under request code
     * 1.
     */
    override fun onPhotoClicked(album: Album) {
        val fragment = target as DC2AlbumListFragment
        val intent = Intent(fragment.activity, DC2AlbumActivity::class.java)
        
        val b = Bundle()
        b.putInt("AppAccountID", fragment.accountId)
        b.putInt("AppStudentID", fragment.studentId)
        b.putInt("AppAlbumID", album.appAlbumId)
        b.putInt("AlbumID", album.albumId)
        intent.putExtras(b)
        fragment.startActivityForResult(intent, 1)
    }
    
    /**
     * Dismisses the dialog first, then takes the ApplyTemperatureFragment from the TaskHolder's
     * second slot and presses back on its activity; a null dialog or a fragment without an
     * activity throws.
     */
    override fun onConfirm(di: DialogInterface?) {
        di!!.dismiss()
        val frag = ((target as TaskHolder).second as ApplyTemperatureFragment)
        frag.activity!!.onBackPressed()
    }
    
    /**
     * Kind 26 handles a temperature-record reply; every other kind hands the reply to a sticker
     * loading task.
     */
    override fun onResponse(response: Any?) {
        when (kind) {
            26 -> {
                val jsonObj = response as JSONObject?
                val fragment = (target as ApplyTemperatureRecordFragment)
                // Cleared before any decoding, so the flag is reset even when the reply fails
                // below.
                fragment.requestSent = false
                val outerObj = fragment.requestHelper.decryptResponse(jsonObj!!)
                outerObj.toString()
                MyApplication.logTag
                
                try {
                    val returnStr = outerObj.getString("ReturnResult")
                    // Only the exact string Y counts as success; any other value refreshes the
                    // headers without touching the records or preferences.
                    if (returnStr == "Y") {
                        val recordsArray = outerObj.getJSONObject("Result").getJSONArray("Result")
                        
                        val result = outerObj.getJSONObject("Result")
                        // When WaiveEndDate is absent, alertMessage keeps whatever value it
                        // already had, and that value then decides the flag below.
                        if (result.has("WaiveEndDate")) {
                            fragment.alertMessage = result.getString("WaiveEndDate")
                        }
                        val prefs =
                            fragment.app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
                        // isRATWaiveUser becomes true only for a non-null, non-empty alertMessage;
                        // commit writes synchronously before the records are parsed.
                        if (fragment.alertMessage != null && fragment.alertMessage != "") {
                            prefs.edit().putBoolean("isRATWaiveUser", true).commit()
                        } else {
                            prefs.edit().putBoolean("isRATWaiveUser", false).commit()
                        }
                        val records = fragment.localCache.parseTemperatureRecords(
                            recordsArray,
                            fragment.studentId,
                            fragment.hasBodyTemperature,
                            fragment.macauHealthCode,
                            fragment.hasRapidAntigenTest
                        )
                        // The parsed records go to a background task together with this dispatcher
                        // and the number 3.
                        MultiPurposeAsyncTask(
                            this,
                            records,
                            3
                        ).execute()
                        
                    } else {
                        ApplyTemperatureRecordFragment.updateHeaders(fragment)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    ApplyTemperatureRecordFragment.updateHeaders(fragment)
                }
            }
            
            else -> {
                val jsonObj = response as JSONObject?
                MyApplication.logTag
                val fragment = target as ShapeAppearanceBuilder
                val k = ArrayList<Any>()
                val v = LinkedHashMap<Any?, Any?>()
                // Each reply starts the task with a fresh empty map and list, so nothing is
                // carried over between replies.
                StickerLoadTask(fragment, jsonObj, v, k).execute()
            }
        }
    }
    
    /**
     * kind chooses which screen is reset on failure, and any kind not listed falls to the payment
     * alert.
     */
    override fun onErrorResponse(error: VolleyError) {
        when (kind) {
            // Shows the failure dialog, hides the progress bar, clears submitting and resets the
            // inputs.
            4 -> {
                val activity = target as AccountChangePasswordActivity
                AccountChangePasswordActivity.showMessageDialog(
                    activity,
                    activity.getString(R.string.change_PSW_fail),
                    false
                )
                
                activity.progressBar.visibility = View.GONE
                activity.submitting = false
                AccountChangePasswordActivity.resetInputs(activity)
            }
            
            // Shows only a short toast; nothing on the handler changes.
            9 -> {
                val holder = target as AuthorizationConnectionHandler
                val context: Context = holder.applicationContext
                Toast.makeText(
                    context,
                    context.getString(R.string.authorization_code_fail),
                    Toast.LENGTH_SHORT
                ).show()
            }
            
            13 -> {
                error!!.printStackTrace()
                
                val wrapper = (target as PhotoListRequester)
                val dataView = wrapper.emptyStateView
                // Without an empty-state view, the failure is only printed.
                if (dataView != null) {
                    // 展示无法加载状态
                    dataView.finishLoading()
                }
            }
            
            15 -> {
                error!!.toString()
                MyApplication.logTag
                
                // Reacts to the failure by calling loadNotices on the fragment again.
                val fragment = target as NoticeListFragment
                fragment.loadNotices()
            }
            
            16 -> {
                error!!.toString()
                MyApplication.logTag
                
                // Shows a result dialog with no tag on the fragment's activity; a fragment without
                // an activity makes activity!! throw.
                ApplyResultDialog().show(
                    (target as ApplyLeaveFragment).activity!!.supportFragmentManager,
                    null
                )
            }
            
            17 -> {
                val fragment = target as ApplyLeaveListFragment
                // Only stops the refresh indicator.
                fragment.refreshLayout.isRefreshing = false
                MyApplication.logTag
            }
            
            18 -> {
                MyApplication.logTag
                // Hands the fragment to updateEmptyState.
                RidingRecordFragment.updateEmptyState(target as RidingRecordFragment)
            }
            
            // Kind 25 is the homework list request, whose failure is handled like the images one.
            19, 25 -> {
                error!!.printStackTrace()
                
                val wrapper = (target as RequestHelper)
                // The fragment is read as nullable; when it is null, only the stack trace is
                // printed.
                val fragment = wrapper.fragment as HomeworkFragment?
                if (fragment != null) {
                    fragment.notifyParentAdapter()
                    fragment.swipeRefreshLayout.isRefreshing = false
                }
            }
            
            else -> {
                // Any other kind, including 0 and 11, expects an EPaymentSISFragment target.
                val fragment = (target as EPaymentSISFragment)
                fragment.showAlert(fragment.app.getString(R.string.payment_not_success))
                error!!.toString()
                MyApplication.logTag
            }
        }
    }
}
