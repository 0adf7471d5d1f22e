package app.shared

import B2.e_2
import J1.InfoRecord
import T2.g_2
import Z4.ComponentRuntime
import com.google.android.material.internal.ViewUtils
import android.content.Context
import android.content.SharedPreferences
import android.content.res.XmlResourceParser
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.util.SparseArray
import android.util.Xml
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.collection.LongSparseArray
import androidx.collection.SimpleArrayMap
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.AccountInfo
import app.background.BackgroundTask
import app.background.RequestHelper
import app.background.ModeFilter
import app.data.AppDataHelper
import app.holder.StudentSyncBase
import app.payment.PaymentOptionsFragment
import stats.StatsRecorder
import com.alipay.android.phone.mrpc.core.ab_2
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService
import com.alipay.tscenter.biz.rpc.report.general.DataReportService
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult
import com.android.volley.Response
import com.android.volley.VolleyError
import com.ralravik.eclass.R
import com.ralravik.eclass.authorizationcode.AuthorizationConnectionHandler
import com.ralravik.eclass.digitalchannels.DC2AlbumListFragment
import com.ralravik.eclass.epos.EPOSFragment
import com.ralravik.eclass.includes.MyApplication
import com.ralravik.eclass.login.LoginActivity
import com.ralravik.eclass.paymentByTng.ToPayFragment
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.ImageLoaderAccess
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.Downsampler
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream
import com.bumptech.glide.util.ExceptionPassthroughInputStream
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.io.File
import java.io.IOException
import java.lang.reflect.Constructor
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import k0.EmojiProcessCallback
import k0.TypefaceEmojiRasterizer
import k0.TypefaceEmojiSpan
import k0.UnprecomputeTextOnModificationSpannable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.jsoup.SerializationException
import org.jsoup.nodes.Document
import org.jsoup.nodes.Node
import org.jsoup.nodes.NodeAccess
import org.jsoup.select.NodeVisitor
import org.xmlpull.v1.XmlPullParserException
import androidx.constraintlayout.widget.ConstraintSet

/**
 * Shared callback object; [tag] selects which behaviour the overloaded callbacks run,
 * [payload] and [extra] hold the state for that behaviour.
 */
class TaggedHandler(
    @JvmField val tag: Int,
    @JvmField var payload: Any?,
    @JvmField var extra: Any?) : Response.ErrorListener, Response.Listener<Any?>, OnApplyWindowInsetsListener, NodeVisitor, a5.Provider, SearchView.OnQueryTextListener, Downsampler.DecodeCallbacks, EmojiProcessCallback {

    // Same as the primary constructor, but with the two objects passed in reverse order.
    constructor(tag: Int, extra: Any?, payload: Any?, z: Boolean) : this(tag, payload, extra)

    /**
     * Leaves payload and extra null and ignores the Boolean. Only behaviours that set their own
     * state later, or need none, work with this constructor.
     */
    constructor(tag: Int, z: Boolean) : this(tag, null, null)

    /**
     * Tag stays 0. The string goes into one config through config.a. The context builds one h_2,
     * whose a method is asked twice with that same config: once for a BugTrackMessageService
     * stored in payload, and once for a DataReportService stored in extra.
     */
    constructor(context: Context?, s: String?) : this(0, null, null) {
        val config = ab_2()
        config.a(s)
        val rpcFactory = com.alipay.android.phone.mrpc.core.h_2(context)
        payload = rpcFactory.a(BugTrackMessageService::class.java, config) as BugTrackMessageService
        extra = rpcFactory.a(DataReportService::class.java, config) as DataReportService
    }

    /**
     * Tag 26. payload starts as an empty string list that add() fills with "name=value" entries.
     * The simple class name of extra heads the text that toString() builds.
     */
    constructor(extra: Any?) : this(26, ArrayList<String>(), extra)

    /**
     * Tag 28. payload keeps the Koin instance and extra starts as a fresh, empty
     * ConcurrentHashMap.
     */
    constructor(_koin: org.koin.core.Koin) : this(28, _koin, ConcurrentHashMap<Any, Any>())

    /**
     * Tag 9 creates the two collections used by addPostInfo, takeInfo, clearFirstFlag and
     * removeViewHolder: payload maps each holder to its InfoRecord, and extra keeps holders under
     * long keys. Every other tag gets an empty HashMap in payload. extra stays null until getMap()
     * caches a copy there.
     */
    constructor(tag: Int) : this(tag, null, null) {
        when (tag) {
            9 -> {
                payload = SimpleArrayMap<RecyclerView.ViewHolder, InfoRecord>(0)
                extra = LongSparseArray<RecyclerView.ViewHolder>(0)
            }
            else -> payload = HashMap<Any?, Any?>()
        }
    }

    /**
     * Tag 23. payload starts as an empty JSONArray, which onResponse replaces with the parsed
     * Homework array. extra is the RequestHelper whose encoder decrypts the response.
     */
    constructor(requester: RequestHelper) : this(23, JSONArray(), requester)

    /**
     * Tag 17. The runtime class is compared for exact equality, so a subclass of either manager is
     * rejected with IllegalArgumentException. Afterwards exactly one of payload (linear) and extra
     * (grid) is non-null, and the other is null.
     */
    constructor(layoutManager: RecyclerView.LayoutManager) : this(17, null, null) {
        val layoutManagerClass = layoutManager.javaClass
        if (layoutManagerClass == LinearLayoutManager::class.java) {
            payload = layoutManager as LinearLayoutManager
            extra = null
        } else {
            if (layoutManagerClass != GridLayoutManager::class.java) {
                throw IllegalArgumentException("Currently RecyclerViewHeader supports only LinearLayoutManager and GridLayoutManager.")
            }
            payload = null
            extra = layoutManager as GridLayoutManager
        }
    }

    /**
     * Tag 14. The AtomicBoolean in extra starts false. It is the lock for the constructor lookup
     * in createInstance and also records a ClassNotFoundException, so a missing extension is
     * looked up only once.
     */
    constructor(extensionLoader: G0.ConstructorSupplier) : this(14, extensionLoader, AtomicBoolean(false))

    /**
     * Tag 22. str goes to payload and is later handed to handlePaymentResult. str2 is not stored
     * anywhere.
     */
    constructor(epos_fragment: EPOSFragment, str: String?, str2: String?) : this(22, str, epos_fragment)

    /**
     * Tag 12. head() and tail() append to accum using these settings, so the encoder is prepared
     * here, before the first node is visited.
     */
    constructor(accum: StringBuilder, settings: Document.OutputSettings) : this(12, accum, settings) {
        NodeAccess.prepareEncoder(settings)
    }

    /**
     * Tag 13. Get-or-create: a new entry is put into entriesByKey and added to entries only the
     * first time a key is seen, so repeated keys share one entry.
     */
    constructor(registry: Q7.Registry, key: Q7.RegistryKey) : this(13, null, registry) {
        payload = registry.entriesByKey.get(key) as Q7.RegistryEntry?
        if (payload == null) {
            val entry = Q7.RegistryEntry(key)
            payload = entry
            registry.entriesByKey.put(key, entry)
            // The new entry is added to both collections in the same step. entriesByKey and
            // entries therefore each hold it exactly once, and a second constructor call with the
            // same key finds it in the map.
            registry.entries.add(entry)
        }
    }

    /**
     * Bit 4 in emoji.flags means no span is added for this match. The Spannable wrapper is made lazily
     * on the first span. Text that is already Spannable is wrapped as is; other text is copied
     * into a SpannableString. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    override fun handleEmoji(charSequence: CharSequence?, start: Int, end: Int, emoji: TypefaceEmojiRasterizer?): Boolean {
        // For example, flags = 5 (1|4) has bit 4 set and returns here without a span. flags = 1
        // continues and gets a span. Both paths return true.
        if ((emoji!!.flags and 4) > 0) {
            return true
        }
        if ((payload as UnprecomputeTextOnModificationSpannable?) == null) {
            payload = UnprecomputeTextOnModificationSpannable(
                if (charSequence is Spannable) charSequence else SpannableString(
                    charSequence))
        }
        // Each call adds one new span covering start until end on the same wrapper. Spans from
        // earlier calls stay in place, so getResult() returns the text carrying every span added
        // so far.
        val span = TypefaceEmojiSpan(emoji)
        (payload as UnprecomputeTextOnModificationSpannable).setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return true
    }

    /**
     * Returns null when handleEmoji() never added a span.
     */
    override fun getResult(): Any? {
        return payload as UnprecomputeTextOnModificationSpannable?
    }

    /**
     * The check runs only when payload holds download info. Any Throwable from the steps inside
     * the try is passed to g_2.d and to StatsRecorder.recordError under "biz", not rethrown. In
     * every case manager.a is set to false at the end.
     */
    fun onDownloadSuccess() {
        g_2.c("LocalWebPayManager", "checkAndUpdateLocalData downloadListener onSuccess")
        val manager = extra as H2.b_2
        val downloadInfo = payload as e_2?
        if (downloadInfo != null) {
            val dataSha256 = downloadInfo.b
            g_2.c("LocalWebPayManager", "unzipAndCheckSHA256 dataSHA256:" + dataSha256)
            try {
                val files = File(manager.f as String).listFiles()
                var file: File? = null
                // Keeps the last file in listing order whose name ends in ".zip". If no name
                // matches, file stays null.
                for (i in files.indices) {
                    if (files[i].name.endsWith(".zip")) {
                        file = files[i]
                    }
                }
                val fileSha256 = c_2.e(file)
                g_2.c("LocalWebPayManager", "unzipAndCheckSHA256 fileSha256:" + fileSha256)
                // TextUtils.equals counts two nulls as equal and one null as different. Only on a
                // match are the zip path and manager.f passed to d_2.a, followed by the directory
                // move.
                if (TextUtils.equals(fileSha256, dataSha256)) {
                    g_2.c("LocalWebPayManager", "unzipAndCheckSHA256 unzip")
                    d_2.a(file!!.absolutePath, manager.f as String)
                    val targetDir = File(manager.d as String)
                    val unzipDir = File(manager.f as String)
                    // An existing directory at manager.d is first handed to M7.b_2.g, then the
                    // directory at manager.f is renamed to it. The rename's Boolean result is only
                    // logged, not checked.
                    if (targetDir.exists()) {
                        M7.b_2.g(manager.d as String)
                    }
                    g_2.c("LocalWebPayManager", "unzipAndCheckSHA256 resultReNameTo:" + unzipDir.renameTo(targetDir))
                }
            } catch (e1: Throwable) {
                g_2.d(e1)
                StatsRecorder.recordError(manager.b as Q2.b_2, "biz", "LocalWebPayManager.unzipAndCheckSHA256Error", e1)
            }
        }
        (extra as H2.b_2).a = false
    }

    /**
     * Checks only that extra holds a Boolean, not its value, so a stored false still returns true.
     */
    fun hasValue(): Boolean {
        return (extra as Boolean?) != null
    }

    /**
     * When the decoder reports that bounds were read, this calls fixMarkLimit on the buffered
     * stream held in payload.
     */
    override fun onObtainBounds() {
        val stream = payload as RecyclableBufferedInputStream
        stream.fixMarkLimit()
    }

    /**
     * Appends one "name=value" entry. For example, name "id" and value 42 size the builder at 2 +
     * 1 + 2 = 5 and give "id=42". A null value is written as "null".
     */
    fun add(value: Any?, name: String) {
        val entries = payload as ArrayList<String>
        val valueText = value.toString()
        val nameLength = name.length + 1
        val capacity = valueText.length + nameLength
        entries.add(StringBuilder(capacity).append(name).append("=").append(valueText).toString())
    }

    /**
     * Creates the record on first use, stores info in postInfo and sets bit 8. takeInfo(holder, 8) later
     * returns it.
     */
    fun addPostInfo(holder: RecyclerView.ViewHolder, info: RecyclerView.ItemAnimator.ItemHolderInfo?) {
        val records = payload as SimpleArrayMap<RecyclerView.ViewHolder, InfoRecord>
        var record = records.get(holder) as InfoRecord?
        if (record == null) {
            record = InfoRecord.obtain()
            records.put(holder, record)
        }
        // Bit 8 is ORed in, so earlier bits such as 4 (preInfo) remain. takeInfo recycles the
        // record only after both 4 and 8 have been cleared.
        record!!.postInfo = info
        record.flags = record.flags or 8
    }

    /**
     * If the passthrough stream in extra recorded an exception during decoding, the decoded bitmap
     * goes back to the pool and the exception is rethrown. With nothing recorded, the method
     * returns and the bitmap is left alone.
     */
    override fun onDecodeComplete(bitmapPool: BitmapPool, bitmap: Bitmap) {
        val exception = (extra as ExceptionPassthroughInputStream).exception
        if (exception != null) {
            if (bitmap != null) {
                bitmapPool.put(bitmap)
            }
            throw exception
        }
    }

    /**
     * Tag 12. Appends each node's opening part to the StringBuilder in payload. head cannot throw
     * a checked exception, so an IOException is wrapped in SerializationException.
     */
    override fun head(node: Node, depth: Int) {
        try {
            NodeAccess.outerHtmlHead(node, payload as StringBuilder, depth, extra as Document.OutputSettings)
        } catch (e1: IOException) {
            throw SerializationException(e1)
        }
    }

    /**
     * Returns null when the extension constructor cannot be found, either on this call or on any
     * earlier one. Other lookup failures become RuntimeException, and failures inside the
     * constructor itself become IllegalStateException. A found constructor is not cached, so each
     * successful call looks it up again under the lock.
     */
    fun createInstance(vararg args: Any?): androidx.media3.extractor.Extractor? {
        val loadFailed = extra as AtomicBoolean
        val constructor: Constructor<*>? = synchronized(loadFailed) {
            if (!(extra as AtomicBoolean).get()) {
                try {
                    (payload as G0.ConstructorSupplier).getConstructor()
                } catch (e1: ClassNotFoundException) {
                    // Remember that the extension is missing so it is not looked up again.
                    (extra as AtomicBoolean).set(true)
                    null
                } catch (e1: Exception) {
                    throw RuntimeException("Error instantiating extension", e1)
                }
            } else {
                null
            }
        }
        if (constructor == null) {
            return null
        }
        try {
            return constructor.newInstance(*args) as androidx.media3.extractor.Extractor
        } catch (e1: Exception) {
            throw IllegalStateException("Unexpected error creating extractor", e1)
        }
    }

    /**
     * payload is the search icon. It is drawn at alpha 179 of 255 (about 70%) while the query is
     * empty and at full alpha otherwise. Every change filters the fragment's current adapter
     * through ModeFilter with mode 6 and then refreshes fragment.adapter. Returning false leaves
     * further handling to the SearchView.
     */
    override fun onQueryTextChange(query: String): Boolean {
        val isEmpty = query.equals("")
        val searchIcon = payload as ImageView
        if (!isEmpty) {
            searchIcon.setImageAlpha(255)
        } else {
            searchIcon.setImageAlpha(179)
        }
        val fragment = extra as DC2AlbumListFragment
        val albumAdapter = fragment.currentAdapter
        ModeFilter(albumAdapter, 6).filter(query)
        fragment.adapter.notifyDataSetChanged()
        return false
    }

    @Synchronized
    fun getMap(): Map<*, *> {
        if ((extra as Map<*, *>?) == null) {
            extra = Collections.unmodifiableMap(HashMap<Any?, Any?>(payload as HashMap<Any?, Any?>))
        }
        return extra as Map<*, *>
    }

    /**
     * Looks only at the current tag's attributes and acts on the first one named "id". A value
     * containing "/", such as "@+id/header", is resolved by the name after the slash ("header")
     * among this package's id resources.
     */
    fun parseConstraintSet(context: Context, parser: XmlResourceParser) {
        val constraintSet = ConstraintSet()
        val attributeCount = parser.attributeCount
        var i = 0
        while (i < attributeCount) {
            val attributeName = parser.getAttributeName(i)
            val attributeValue = parser.getAttributeValue(i)
            if (attributeName == null || attributeValue == null || "id" != attributeName) {
                i++
                continue
            }
            var identifier: Int
            if (attributeValue.contains("/")) {
                val idName = attributeValue.substring(attributeValue.indexOf('/') + 1)
                identifier = context.resources.getIdentifier(idName, "id", context.packageName)
            } else {
                identifier = -1
            }
            // Reached only when the value had no "/". The first character is dropped and the rest
            // is parsed as a decimal int, so "@12" gives 12. A non-numeric remainder throws
            // NumberFormatException, and a one-character value keeps -1.
            if (identifier == -1 && attributeValue.length > 1) {
                identifier = Integer.parseInt(attributeValue.substring(1))
            }
            // ConstraintSet.load reads the body from the current event on: Constraint,
            // ConstraintOverride, Guideline and Barrier each start a constraint, the other known
            // tags add to the open one, and parse errors leave the set as far as it was read.
            constraintSet.load(context, parser)
            (extra as SparseArray<Any?>).put(identifier, constraintSet)
            // The loaded set is stored in the SparseArray in extra under that id, replacing any
            // set already stored there. With no id attribute, nothing is loaded or stored.
            break
        }
    }

    /**
     * Submitting does nothing here. Returning false lets the SearchView run its default submit
     * action.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        return false
    }

    /**
     * Takes the runtime from the LazySetProvider in payload and runs a z3.a_2 built from tag 18,
     * that runtime and the qualified key in extra through callLocked. The returned value is cast
     * to Iterable.
     */
    override fun get(): Any? {
        val store = (payload as Y4.LazySetProvider).runtime as ComponentRuntime
        return store.callLocked(z3.a_2(18, store, extra as V4.Qualified)) as Iterable<*>
    }

    /**
     * The flag must be 4 (read preInfo) or 8 (read postInfo). Returns null if the holder is absent or that bit
     * is not set. For example, flags = 13 (1|4|8): taking 4 leaves flags = 9 and keeps the record; taking
     * 8 then leaves flags = 1. Since 1 and 0xc is 0, the record is removed, reset and handed to
     * InfoRecord.sPool.release, dropping bit 1 as well.
     */
    fun takeInfo(holder: RecyclerView.ViewHolder, flag: Int): RecyclerView.ItemAnimator.ItemHolderInfo? {
        val records = payload as SimpleArrayMap<RecyclerView.ViewHolder, InfoRecord>
        val index = records.indexOfKey(holder)
        if (index < 0) {
            return null
        }
        val record = records.valueAt(index) as InfoRecord?
        if (record != null) {
            val flags = record.flags
            if ((flags and flag) != 0) {
                record.flags = flags and flag.inv()
                val remainingFlags = record.flags
                val info: RecyclerView.ItemAnimator.ItemHolderInfo?
                if (flag == 4) {
                    info = record.preInfo
                } else {
                    // A flag other than 4 or 8 is rejected here only if it shares a bit with the
                    // record's flags. Otherwise the method has already returned null above.
                    if (flag != 8) {
                        throw IllegalArgumentException("Must provide flag PRE or POST")
                    }
                    info = record.postInfo
                }
                // Recycle the record once neither info flag is left.
                if ((remainingFlags and 0xc) == 0) {
                    records.removeAt(index)
                    record.flags = 0
                    record.preInfo = null
                    record.postInfo = null
                    InfoRecord.sPool.release(record)
                }
                return info
            }
        }
        return null
    }

    /**
     * Padding is rebuilt from the initial padding captured in extra plus the current inset, not
     * from the view's present padding, so repeated dispatches do not add up. Only the top padding
     * is kept as it is.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val initialPadding = extra as ViewUtils.RelativePadding
        val start = initialPadding.start
        val callback = payload as M0.BottomSheetInsetsCallback
        // systemInsets supplies top, left, right and the top margin. gestureInsets supplies only
        // the bottom gesture value. The bottom padding uses systemWindowInsetBottom instead.
        val systemInsets = insets.getInsets(519)
        val gestureInsets = insets.getInsets(32)
        val top = systemInsets.top
        val behavior = callback
        // insetTop is stored on every dispatch, whatever the enable flags below say.
        behavior.insetTop = top
        val isRtl = ViewUtils.isLayoutRtl(view)
        var paddingBottom = view.paddingBottom
        var paddingLeft = view.paddingLeft
        var paddingRight = view.paddingRight
        val bottomInsetEnabled = behavior.paddingBottomSystemWindowInsets
        if (bottomInsetEnabled) {
            behavior.insetBottom = insets.systemWindowInsetBottom
            // For example, a bottom inset of 48 and an initial bottom padding of 8 give
            // paddingBottom = 56.
            paddingBottom = behavior.insetBottom + initialPadding.bottom
        }
        val end = initialPadding.end
        val leftInsetEnabled = behavior.paddingLeftSystemWindowInsets
        val left = systemInsets.left
        if (leftInsetEnabled) {
            // For example, left-to-right with start 16, end 4 and a left inset of 24 gives 16 + 24
            // = 40. Right-to-left uses end instead: 4 + 24 = 28.
            paddingLeft = (if (isRtl) end else start) + left
        }
        val rightInsetEnabled = behavior.paddingRightSystemWindowInsets
        val right = systemInsets.right
        if (rightInsetEnabled) {
            paddingRight = (if (!isRtl) end else start) + right
        }
        val lp = view.layoutParams as ViewGroup.MarginLayoutParams
        var marginsChanged: Boolean
        // Margins take the raw inset values, with no initial offset added. Each margin is compared
        // first, so an unchanged margin does not set marginsChanged.
        if (behavior.marginLeftSystemWindowInsets && lp.leftMargin != left) {
            lp.leftMargin = left
            marginsChanged = true
        } else {
            marginsChanged = false
        }
        if (behavior.marginRightSystemWindowInsets && lp.rightMargin != right) {
            lp.rightMargin = right
            marginsChanged = true
        }
        if (behavior.marginTopSystemWindowInsets && lp.topMargin != systemInsets.top) {
            lp.topMargin = systemInsets.top
            marginsChanged = true
        }
        // layoutParams is reassigned only when a margin changed, which avoids an extra layout
        // request when the insets repeat.
        if (marginsChanged) {
            view.layoutParams = lp
        }
        view.setPadding(paddingLeft, view.paddingTop, paddingRight, paddingBottom)
        // The gesture bottom inset is copied only when the callback asks for gesture handling.
        // Otherwise the behavior keeps its previous value.
        val gestureInsetEnabled = callback.shouldHandleGestureInsets
        if (gestureInsetEnabled) {
            behavior.gestureInsetBottom = gestureInsets.bottom
        }
        // behavior.updatePeekHeight() runs only when the bottom inset or the gesture inset was taken into
        // account.
        if (bottomInsetEnabled || gestureInsetEnabled) {
            behavior.updatePeekHeight()
        }
        return insets
    }

    /**
     * Clears only bit 1 and keeps bits 4 and 8, so flags 13 become 12. The record is never removed
     * or recycled here, even at 0. A holder without a record is ignored.
     */
    fun clearFirstFlag(holder: RecyclerView.ViewHolder) {
        val record = (payload as SimpleArrayMap<RecyclerView.ViewHolder, InfoRecord>).get(holder) as InfoRecord? ?: return
        record.flags = record.flags and 1.inv()
    }

    /**
     * Searches from the end by identity and removes only the first match (removeAt marks the slot
     * deleted rather than shifting later entries). The holder's record is then removed, reset and
     * handed to InfoRecord.sPool.release.
     */
    fun removeViewHolder(holder: RecyclerView.ViewHolder) {
        val oldHolders = extra as LongSparseArray<RecyclerView.ViewHolder>
        var i = oldHolders.size() - 1
        while (i >= 0) {
            if (holder !== oldHolders.valueAt(i)) {
                i--
                continue
            }
            oldHolders.removeAt(i)
            break
        }
        // The record is removed whatever its flags are. takeInfo, by contrast, waits until bits 4
        // and 8 are both clear.
        val record = (payload as SimpleArrayMap<RecyclerView.ViewHolder, InfoRecord>).remove(holder) as InfoRecord?
        if (record != null) {
            record.flags = 0
            record.preInfo = null
            record.postInfo = null
            InfoRecord.sPool.release(record)
        }
    }

    /**
     * arg1 is always 1. The bundle and the reply Messenger travel with the message, so the
     * receiver can answer on replyTo. If the target is gone, send throws RemoteException, which
     * passes on to the caller.
     */
    @Throws(RemoteException::class)
    fun sendMessage(what: Int, bundle: Bundle?, replyTo: Messenger?) {
        val message = Message.obtain()
        message.what = what
        message.arg1 = 1
        message.setData(bundle)
        message.replyTo = replyTo
        (payload as Messenger).send(message)
    }

    /**
     * Chooses the handling by tag: 8, 15, 20, 22 and 23 are listed, and every other tag is handled
     * as a ToPayFragment response, so extra must be one for those tags.
     */
    override fun onResponse(obj: Any?) {
        var needRefresh = false
        when (tag) {
            8 -> {
                val response = obj as JSONObject
                val fragment = extra as PaymentOptionsFragment
                // JSONObject.get throws when ErrorCode is absent. The MethodResult branch
                // therefore runs only when ErrorCode is present with a non-string value, such as
                // JSON null.
                val result = fragment.apiClient.decryptResponse(response)
                result.toString()
                MyApplication.logTag
                try {
                    if (result.get("ErrorCode") is String) {
                        PaymentOptionsFragment.showPaymentError(fragment, result.getString("ErrorCode"), false)
                    } else {
                        val methodResult = result.getJSONObject("MethodResult")
                        val errorCode = methodResult.getString("errorCode")
                        // A non-empty errorCode shows a dialog and stops. Only an empty errorCode
                        // goes on to store flags and start payment.
                        if (!errorCode.isEmpty()) {
                            fragment.showMessageDialog(
                                fragment.app.getString(R.string.payment_other_error_code, errorCode))
                        } else {
                            fragment.pendingUniqueCode = methodResult.getString("uniqueCode")
                            if (methodResult.has("need_refresh")) {
                                needRefresh = methodResult.getBoolean("need_refresh")
                            }
                            // The key joins the account id and the student's user id, for example 7
                            // and 34 give "need_refresh7_34". False is written when the flag is
                            // absent, so an earlier true is cleared.
                            val key = "need_refresh" + fragment.paymentSettings.settingsId + "_" + fragment.paymentSettings.settingsUserId
                            // commit() writes synchronously, so the flag is saved before
                            // startPayment runs.
                            fragment.prefs.edit().putBoolean(key, needRefresh).commit()
                            if (needRefresh) {
                                // The unique code is always kept as pendingUniqueCode, and also as
                                // pendingTopUpCode only when a refresh was requested.
                                fragment.pendingTopUpCode = methodResult.getString("uniqueCode")
                            }
                            fragment.startPayment(payload as String, methodResult)
                        }
                    }
                } catch (e1: JSONException) {
                    // Any missing key or wrong type in the decrypted JSON lands here, including a
                    // missing uniqueCode. The payment_not_success error is shown and payment does
                    // not start.
                    app.background.ViewUtils.showErrorMessage(fragment.app, R.string.payment_not_success, fragment, e1)
                }
                return
            }
            15 -> {
                val bitmap = obj as Bitmap
                val loader = extra as ImageLoader
                // ImageLoader caches the bitmap before the waiting request moves to the batched
                // responses, so later lookups for the same key hit the cache; the batch is
                // delivered shortly after the first response arrives.
                val cacheKey = payload as String
                ImageLoaderAccess.onGetImageSuccess(loader, cacheKey, bitmap)
                return
            }
            20 -> {
                val response = obj as JSONObject
                val authorizationCode = payload as String
                val request = extra as AuthorizationConnectionHandler
                val keySuffix = request.parentUserID
                val user = request.school
                val context: Context = request.applicationContext
                val result = request.aesHandler.DecodeInfo(response)
                try {
                    // getJSONObject throws instead of returning null, so a missing Result or
                    // ReturnResult reaches the catch and shows the same failure toast as a refused
                    // code.
                    val returnResult = result.getString("ReturnResult")
                    val resultObject = result.getJSONObject("Result")
                    if (resultObject != null && returnResult == "Y") {
                        if (resultObject.getString("ApplySuccess") == "Y") {
                            val editor: SharedPreferences.Editor = request.sharedPreferences.edit()
                            // Both values are keyed by school code and parent user id: school
                            // "ABC" with id 9 gives "AuthorizationCode_ABC_9". They are written in
                            // one commit, before the success toast and the listener call.
                            editor.putString("AuthorizationCode_" + user.schoolCode + "_" + keySuffix, authorizationCode)
                            editor.putInt("AuthorizationCodeStatus_" + user.schoolCode + "_" + keySuffix, 1)
                            editor.commit()
                            Toast.makeText(context, context.getString(R.string.authorization_code_success),
                                Toast.LENGTH_SHORT).show()
                            request.authorizationProgressListener.onValidateSuccess()
                        } else {
                            Toast.makeText(context, context.getString(R.string.authorization_code_fail),
                                Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.authorization_code_fail),
                            Toast.LENGTH_SHORT).show()
                    }
                } catch (e1: JSONException) {
                    Toast.makeText(context, context.getString(R.string.authorization_code_fail),
                        Toast.LENGTH_SHORT).show()
                    e1.printStackTrace()
                }
                return
            }
            22 -> {
                val response = obj as JSONObject
                val fragment = extra as EPOSFragment
                val result = fragment.requestHelper.decryptResponse(response)
                result.toString()
                MyApplication.logTag
                try {
                    if (result.get("ErrorCode") is String) {
                        EPOSFragment.handleErrorCode(fragment, result.getString("ErrorCode"), false)
                    } else {
                        val methodResult = result.getJSONObject("MethodResult")
                        val errorCode = methodResult.getString("errorCode")
                        if (!errorCode.isEmpty()) {
                            fragment.showMessage(
                                fragment.app.getString(R.string.payment_other_error_code, errorCode))
                        } else {
                            if (methodResult.has("need_refresh")) {
                                needRefresh = methodResult.getBoolean("need_refresh")
                            }
                            // This key joins the student's id and school code, not the ids used by
                            // tag 8. For example, id 34 and school "ABC" give
                            // "need_refresh34_ABC". False is written when the flag is absent.
                            val key = "need_refresh" + fragment.student.id + "_" + fragment.student.schoolCode
                            fragment.preferences.edit().putBoolean(key, needRefresh).commit()
                            if (needRefresh) {
                                methodResult.getString("uniqueCode")
                            }
                            fragment.handlePaymentResult(payload as String, methodResult)
                        }
                    }
                } catch (e1: JSONException) {
                    fragment.showMessage(fragment.app.getString(R.string.payment_not_success))
                    e1.printStackTrace()
                }
                return
            }
            23 -> {
                val response = obj as JSONObject
                val result = ((extra as RequestHelper).encoder as AppDataHelper)
                    .decryptResponse(response)
                try {
                    // On success, payload becomes the Homework array. On JSONException it keeps
                    // its previous array (empty right after construction), and the background task
                    // below still runs.
                    payload = result.getJSONObject("Result").getJSONArray("Homework")
                } catch (e1: JSONException) {
                    e1.printStackTrace()
                }
                (payload as JSONArray).length()
                MyApplication.logTag
                // This handler is passed to the task with code 13 and no string arguments. payload
                // has to hold the array by then, which is why the assignment comes first.
                BackgroundTask(this, 13).execute(*arrayOf<String>())
                return
            }
            else -> {
                val response = obj as JSONObject
                val fragment = extra as ToPayFragment
                val result = fragment.jsonParser.decryptResponse(response)
                result.toString()
                MyApplication.logTag
                try {
                    if (result.get("ErrorCode") is String) {
                        ToPayFragment.showPaymentError(fragment, result.getString("ErrorCode"), false)
                    } else {
                        val methodResult = result.getJSONObject("MethodResult")
                        val errorCode = methodResult.getString("errorCode")
                        if (!errorCode.isEmpty()) {
                            fragment.showMessage(
                                fragment.app.getString(R.string.payment_other_error_code, errorCode))
                        } else {
                            if (methodResult.has("need_refresh")) {
                                needRefresh = methodResult.getBoolean("need_refresh")
                            }
                            // Keyed by appAccountId and schoolCode. For example, 7 and "ABC" give
                            // "need_refresh7_ABC".
                            val key = "need_refresh" + fragment.userInfo.appAccountId + "_" + fragment.userInfo.schoolCode
                            fragment.prefs.edit().putBoolean(key, needRefresh).commit()
                            if (needRefresh) {
                                fragment.pendingRecordId = methodResult.getString("uniqueCode")
                            }
                            fragment.progressBar.setVisibility(View.GONE)
                            // paymentUrl must be present. If it is missing, the JSONException is
                            // caught below and payment_not_success is shown instead of opening the
                            // web view.
                            fragment.openWebViewWithProvider(methodResult.getString("paymentUrl"), payload as String)
                        }
                    }
                } catch (e1: JSONException) {
                    fragment.showMessage(fragment.app.getString(R.string.payment_not_success))
                    e1.printStackTrace()
                }
                return
            }
        }
    }

    /**
     * Text nodes are not passed to outerHtmlTail. Every other node gets its closing part appended
     * after all its children have been visited.
     */
    override fun tail(node: Node, depth: Int) {
        if (node.nodeName() != "#text") {
            try {
                NodeAccess.outerHtmlTail(node, payload as StringBuilder, depth, extra as Document.OutputSettings)
            } catch (e1: IOException) {
                throw SerializationException(e1)
            }
        }
    }

    /**
     * Tag 5 joins the two strings with ", ", showing null as "null". Tag 26 gives text such as
     * "Config{a=1, b=2}" from extra's class name and the entries made by add(). Other tags use the
     * default Object text.
     */
    override fun toString(): String {
        when (tag) {
            5 -> return (payload as String?) + ", " + (extra as String?)
            26 -> {
                val builder = StringBuilder(100)
                builder.append(extra!!.javaClass.simpleName)
                builder.append('{')
                val entries = payload as ArrayList<*>
                val size = entries.size
                for (i in 0 until size) {
                    builder.append(entries[i] as String?)
                    if (i < size - 1) {
                        builder.append(", ")
                    }
                }
                return builder.append('}').toString()
            }
            else -> return super.toString()
        }
    }

    /**
     * Every Volley error is handled the same way. notifyEnabled receives the LoginActivity from
     * syncBase.config, the appAccountId from payload and the code 3. The error details themselves
     * are not passed on.
     */
    override fun onErrorResponse(error: VolleyError) {
        MyApplication.logTag
        error.toString()
        val syncBase = extra as StudentSyncBase
        syncBase.notifyEnabled(syncBase.config as LoginActivity, (payload as AccountInfo).appAccountId, 3)
    }

    companion object {
        @JvmField
        var instance: TaggedHandler? = null

        @JvmField
        var lastReport: DataReportResult? = null
    }
}
