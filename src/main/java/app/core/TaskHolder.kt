/*
 * Holds, in one class, the state for many unrelated callbacks and helpers. The integer kind picks
 * the role, and the two untyped slots first and second carry the objects that role works on. Each
 * constructor fills the slots for its role, and each method casts them back to the types it
 * expects, so a method called on a holder built for another role fails with a cast or null error.
 * Roles include a Volley request performer that retries through the request's retry policy, a
 * Glide safe-key generator, a jsoup visitor that copies allowed nodes, a caption reader for
 * MPEG-TS and a JSON response listener that branches on kind. The companion keeps process-wide
 * holders: initializeInstance2 must run before getInstance, and openDatabase and closeDatabase
 * must be called in matching pairs.
 */
package app.core

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.os.SystemClock
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.core.provider.FontsContractCompat.FontRequestCallback
import androidx.core.util.Pools
import androidx.lifecycle.Lifecycle
import androidx.media3.common.Format
import androidx.media3.common.util.Assertions
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.extractor.CeaUtil
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.TrackOutput
import androidx.media3.extractor.ts.TsPayloadReader
import app.background.ApplyLeaveFragment
import app.background.ApplyResultDialog
import app.background.ViewUtils
import app.background.BackgroundTask
import app.background.MultiPurposeDialogListener
import app.background.SessionPickerListener
import app.background.SyncTask
import app.callback.FragmentCallback
import app.compat.ShapeAppearanceBuilder
import app.dispatch3.SwitchDispatcher
import app.epayment.MultiPurposeAsyncTask
import app.holder.StudentSyncBase
import app.model.AccountInfo
import app.model.MessageGroup
import app.notification.PushMessageFragment
import app.notification.ResponseNotedClickListener
import app.payment.PaymentOptionsFragment
import app.rensatec.AddRecordDialogFragment
import app.rensatec.SubmitResultDialogFragment
import app.rensatec.SubmitResultListener
import app.temperature.ApplyTemperatureFragment
import com.android.volley.AuthFailureError
import com.android.volley.ClientError
import com.android.volley.NetworkError
import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.VolleyLog
import com.android.volley.toolbox.BaseHttpStack
import com.android.volley.toolbox.ByteArrayPool
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.EncodeStrategy
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceEncoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.manager.RequestManagerRetriever
import com.bumptech.glide.util.LruCache
import com.bumptech.glide.util.Util
import com.bumptech.glide.util.pool.FactoryPools
import com.facebook.soloader.recovery.BaseApkPathHistory
import com.facebook.soloader.recovery.CheckBaseApkExists
import com.facebook.soloader.recovery.CompositeRecoveryStrategy
import com.facebook.soloader.recovery.DetectDataAppMove
import com.facebook.soloader.recovery.RecoveryStrategy
import com.facebook.soloader.recovery.ReunpackBackupSoSources
import com.facebook.soloader.recovery.ReunpackNonBackupSoSources
import com.facebook.soloader.recovery.WaitForAsyncInit
import com.google.android.datatransport.runtime.backends.MetadataBackendRegistry_Factory
import com.google.android.datatransport.runtime.dagger.internal.InstanceFactory
import com.ralravik.eclass.R
import com.ralravik.eclass.enotice.ENoticeWebViewFragment
import com.ralravik.eclass.eschoolbus.BabysitterListFragment
import com.ralravik.eclass.includes.MyApplication
import com.ralravik.eclass.login.LoginActivity
import com.ralravik.eclass.paymentByTng.ToPayFragment
import com.ralravik.eclass.settings.ChangeEmailPreference
import datetime.ParseResult
import datetime.ParseText
import dialogs.DismissListener
import digest.DigestHolder
import factories.DigestFactory
import fontrequest.FontResult
import hk.obnelor.elibraryplusreader.MainActivity
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Provider
import layout.BoundFlags
import layout.BoundsCallback
import net.zetetic.database.sqlcipher.SQLiteDatabase
import netutil.NetworkUtils
import org.jsoup.nodes.Attribute
import org.jsoup.nodes.DataNode
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import org.jsoup.safety.Safelist
import org.jsoup.select.NodeVisitor
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import requests.LifecycleAdapter
import requests.LifecycleRemover
import requests.TreeNode

/**
 * Multi-purpose holder: [kind] selects the role, [first] and [second] hold the objects that role works on.
 */
class TaskHolder : DataSource.Factory, Response.Listener<JSONObject>, Response.ErrorListener, NodeVisitor, Provider<Any>,
    ParseResult, ResourceEncoder<BitmapDrawable>, SubmitResultListener {

    /**
     * Decides which branch onResponse takes and records which constructor built the holder; it is
     * a val, so it never changes after construction.
     */
    @JvmField
    val kind: Int

    /**
     * Primary slot whose type depends on the constructor. Examples are the destination Element for
     * the cleaner, the key LruCache for safe keys and the AtomicInteger use count for the database
     * holder.
     */
    @JvmField
    var first: Any? = null

    /**
     * Secondary slot holding the helper the role works through, such as the Safelist, the digest
     * pool or the SQLiteDatabase that openDatabase stores here.
     */
    @JvmField
    var second: Any? = null

    /**
     * The second parameter goes into second and the third into first, which is the reverse of the
     * four-argument constructor below.
     */
    constructor(_kind: Int, _second: Any?, _first: Any?) {
        kind = _kind
        second = _second
        first = _first
    }

    /**
     * Leaves both slots null; initializeInstance2 and lInstance fill or clear them after
     * construction.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(_kind: Int, dummy: Boolean) {
        kind = _kind
    }

    /**
     * Same as the three-argument constructor, but first and second are assigned in their named
     * order.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(_kind: Int, _first: Any?, _second: Any?, dummy: Boolean) {
        kind = _kind
        first = _first
        second = _second
    }

    /**
     * Stores the fragment in second and the add tag in first under the kind the caller gives.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(
        _fragment: Fragment?,
        _addtag: String?,
        _replacetag: String?,
        _kind: Int
    ) {
        kind = _kind
        second = _fragment
        first = _addtag
    }

    /**
     * Kind 6 keeps the activity in first, and second stays null.
     */
    constructor(context: MainActivity) {
        kind = 6
        first = context
    }

    /**
     * Kind 19 creates the lock object and the map that removeEntry and clearCache synchronize on
     * and edit. Any other kind gets the key cache, with a maximum size of 1000, and a thread-safe
     * pool of ten digest holders, both used by getSafeKey.
     */
    constructor(_kind: Int) {
        kind = _kind
        when (_kind) {
            19 -> {
                first = Any()
                second = LinkedHashMap<Any, Any>()
            }
            else -> {
                first = LruCache<Key, String>(1000L)
                second = FactoryPools.threadSafe(10, DigestFactory(1))
            }
        }
    }

    /**
     * Kind 29 keeps a map from Lifecycle to RequestManager in first for getOrCreate, and the
     * optional factory in second, which may be null.
     */
    constructor(_factory: RequestManagerRetriever.RequestManagerFactory?) {
        kind = 29
        first = HashMap<Any?, Any?>()
        second = _factory
    }

    /**
     * Kind 2 creates one empty TrackOutput slot per caption Format; createTracks fills the slots
     * and consume reads them, so the array and the list must keep the same length and order.
     */
    constructor(_formats: List<*>) {
        kind = 2
        first = _formats
        second = arrayOfNulls<TrackOutput>(_formats.size)
    }

    /**
     * Kind 7 records the current APK path in a five-entry history before buildRecovery reads it.
     * Kind 16 keeps the context in second and leaves first null, so cacheDirectory builds its File
     * on first use. Every other kind prepares createDataSource with the application context and a
     * new HTTP factory.
     */
    constructor(_context: Context, _kind: Int) {
        kind = _kind
        when (_kind) {
            7 -> {
                first = _context
                val record = BaseApkPathHistory(5)
                second = record
                record.recordPathIfNew(_context.applicationInfo.sourceDir)
            }
            16 -> {
                second = _context
                first = null
            }
            else -> {
                val inputs = DefaultHttpDataSource.Factory()
                first = _context.applicationContext
                second = inputs
            }
        }
    }

    /**
     * Kind 15 keeps the HTTP stack that performRequest runs on in first. Second holds a byte-array
     * pool, capped at 4096 bytes, that is reused when response bodies are read.
     */
    constructor(_first: BaseHttpStack?) {
        kind = 15
        first = _first
        second = ByteArrayPool(4096)
    }

    /**
     * Kind 9 keeps one BoundFlags in second that both bounds checks refill on every call, so calls
     * on one holder overwrite each other's fields.
     */
    constructor(_first: BoundsCallback?) {
        kind = 9
        first = _first
        val flags = BoundFlags()
        flags.flags = 0
        second = flags
    }

    /**
     * Kind 13 starts first at the destination element, and head and tail then move it down and up
     * as the traversal goes. Second is the Safelist.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(_cleaner: Safelist?, _root: Element?, _destination: Element?) {
        kind = 13
        second = _cleaner
        first = _destination
    }

    /**
     * Kind 12 built from lists copies each color and its position into parallel primitive arrays.
     * _float must be at least as long as _int, or the copy throws.
     */
    constructor(_int: ArrayList<Int>, _float: ArrayList<Float>) {
        kind = 12
        val _size = _int.size
        first = IntArray(_size)
        second = FloatArray(_size)
        for (i in 0 until _size) {
            (first as IntArray)[i] = _int[i]
            (second as FloatArray)[i] = _float[i]
        }
    }

    /**
     * Kind 23 starts with an empty result array, so first is a JSONArray even before onResponse
     * replaces it.
     */
    constructor(_first: BabysitterListFragment?) {
        kind = 23
        second = _first
        first = JSONArray()
    }

    /**
     * Two-stop gradient: startColor at position 0 and endColor at position 1.
     */
    constructor(startColor: Int, endColor: Int) {
        kind = 12
        first = intArrayOf(
            startColor,
            endColor
        )
        second = floatArrayOf(
            0f,
            1f
        )
    }

    /**
     * Three-stop gradient with centerColor at position 0.5 between the end colors.
     */
    constructor(startColor: Int, centerColor: Int, endColor: Int) {
        kind = 12
        first = intArrayOf(
            startColor,
            centerColor,
            endColor
        )
        second = floatArrayOf(
            0f,
            0.5f,
            1f
        )
    }

    /**
     * Kind 21 keeps the error text and the input that getOrThrow puts into its exception message.
     */
    constructor(error: String, input: String) {
        kind = 21
        first = error
        second = input
    }

    /**
     * Removes the boxed Int key while holding the lock in first; an id that is not present leaves
     * the map unchanged.
     */
    fun removeEntry(id: Int) {
        synchronized(first!!) {
            (second as LinkedHashMap<Any?, Any?>).remove(
                id
            )
        }
    }

    /**
     * Sets what to w and fixes arg1 at 1. The bundle is attached only when it is given, and
     * replyTo lets the receiver answer. First must be the target Messenger, and send throws
     * RemoteException when the remote side is gone.
     */
    @Throws(RemoteException::class)
    fun sendMessage(w: Int, bundle: Bundle?, mainMessenger: Messenger?) {
        val msg = Message.obtain()
        msg.what = w
        msg.arg1 = 1
        if (bundle != null) {
            msg.data = bundle
        }
        msg.replyTo = mainMessenger

        (first as Messenger).send(msg)
    }

    /**
     * Finishes the hosting activity only when the record dialog in second came from the agreement
     * flow and the result dialog in first is still attached to an activity. In every other case it
     * does nothing.
     */
    override fun onResultConfirmed() {
        if ((second as AddRecordDialogFragment).fromAgreement) {
            val fragment: Fragment = first as SubmitResultDialogFragment
            if (fragment.activity != null) {
                fragment.activity!!.finish()
            }
        }
    }

    /**
     * Never returns. It always throws, with the error text from first followed by the input after
     * it has passed through ParseText.truncate with a limit of 64.
     */
    override fun getOrThrow(): Instant {
        throw IllegalArgumentException(
            (first as String) + " when parsing an Instant from \"" + ParseText.truncate(64, second as String) + "\""
        )
    }

    /**
     * Each call creates a new HTTP source and wraps it in a DefaultDataSource. That wrapper hands
     * network URIs to the HTTP source and opens local schemes itself.
     */
    override fun createDataSource(): DataSource {
        val delegate = (second as DefaultHttpDataSource.Factory).createDataSource()
        val context = first as Context
        return DefaultDataSource(context, delegate)
    }

    /**
     * Empties the map under the same lock that removeEntry uses, so the two never run over each
     * other.
     */
    fun clearCache() {
        synchronized(first!!) {
            (second as LinkedHashMap<*, *>).clear()
        }
    }

    /**
     * Wraps the drawable's bitmap together with the pool in first, so the BitmapEncoder in second
     * can write it to the file. It returns whatever that encoder reports.
     */
    override fun encode(resource: Resource<BitmapDrawable>, file: File, options: Options): Boolean {
        val bitmap = ((resource as Resource<*>).get() as BitmapDrawable).bitmap
        val cache = first as BitmapPool
        val pooledBitmap = BitmapResource(bitmap, cache)
        return (second as BitmapEncoder).encode(pooledBitmap, file, options)
    }

    /**
     * TRANSFORMED tells Glide to write this resource to the disk cache after transformations
     * rather than caching the source data.
     */
    override fun getEncodeStrategy(options: Options): EncodeStrategy {
        return EncodeStrategy.TRANSFORMED
    }

    /**
     * Decrements the shared open count. Only the caller that brings the count to zero closes the
     * database, so each openDatabase needs exactly one matching close. It is synchronized on this
     * holder, like openDatabase.
     */
    @Synchronized
    fun closeDatabase() {
        System.currentTimeMillis()
        MyApplication.logTag
        if ((first as AtomicInteger).decrementAndGet() == 0) {
            (second as SQLiteDatabase).close()
        }
    }

    /**
     * Resolves both providers on every call, so each call builds a new registry from the context
     * and the value of the second provider.
     */
    override fun get(): Any {
        return MetadataBackendRegistry_Factory.newInstance((first as InstanceFactory<*>).get() as Context, (second as Provider<*>).get())
    }

    /**
     * Needs at least nine bytes: two four-byte ints and one type byte. Only when all three header
     * values match exactly is the rest passed to CeaUtil for the tracks made by createTracks.
     * Shorter input is left untouched, and input with a different header is skipped with its first
     * nine bytes already read.
     */
    fun consume(timeUs: Long, data: ParsableByteArray) {
        if (data.bytesLeft() < 9) {
            return
        }
        val startCode = data.readInt()
        val identifier = data.readInt()
        val typeCode = data.readUnsignedByte()
        if (startCode == 434 && identifier == 1195456820 && typeCode == 3) {
            CeaUtil.consumeCcData(timeUs, data, second as Array<TrackOutput>)
        }
    }

    /**
     * Called on entering each source node. An allowed element is copied into the current
     * destination and becomes the new destination, so its children land inside it until tail moves
     * back up. Text is always copied, and data nodes only under an allowed parent tag. A
     * disallowed element is not copied, but its allowed children and its text still arrive under
     * the current destination. Other node types, such as comments, are dropped.
     */
    override fun head(node: Node, depth: Int) {
        val isElement = node is Element
        val rules = second as Safelist
        if (isElement) {
            val element = node as Element
            val normalName = element.normalName()
            if (rules.isSafeTag(normalName)) {
                // Copy the allowed element without its attributes, then add only the permitted ones.
                val copy = element.shallowClone()
                val tagName = element.tagName()
                val attributes = copy.attributes()
                // The copy's attributes are cleared; an emptied store is dropped, so the copy
                // reports no attributes.
                copy.clearAttributes()
                // Allowed source attributes are collected into the store captured before the
                // clear, and that store is then added to the copy's current attributes further
                // down.
                val sourceAttributes = element.attributes()
                val sourceIterator = sourceAttributes.iterator()
                while (sourceIterator.hasNext()) {
                    val attribute = sourceIterator.next() as Attribute
                    if (rules.isSafeAttribute(tagName, element, attribute)) {
                        attributes.put(attribute)
                    }
                }
                // Enforced attributes from the Safelist are added whether or not the source had
                // them, and they replace any value with the same key.
                attributes.addAll(rules.getEnforcedAttributes(tagName))
                copy.attributes().addAll(attributes)
                (first as Element).appendChild(copy)
                // The copy stays the insertion point for this element's children until tail moves
                // back to its parent.
                first = copy
            }
        } else if (node is TextNode) {
            // A new TextNode is created from the whole text because appending the source node
            // would move it out of the source tree.
            val text = TextNode(node.wholeText)
            (first as Element).appendChild(text)
        } else if (node is DataNode) {
            // Data content, such as script or style text, is copied only when the tag of its
            // parent is allowed.
            val parentName = node.parent()!!.nodeName()
            if (rules.isSafeTag(parentName)) {
                val data = DataNode(node.wholeData)
                (first as Element).appendChild(data)
            }
        }
    }

    /**
     * Must run before consume. It creates one track per Format in first, in list order, and stores
     * it in the matching slot of second. Each Format must have a CEA-608 or CEA-708 sample MIME
     * type, or checkArgument throws. The new format copies the selection flags, language,
     * accessibility channel and initialization data, and sets video/mp2t as the container type.
     */
    fun createTracks(output: ExtractorOutput, idGenerator: TsPayloadReader.TrackIdGenerator) {
        var i = 0
        while (true) {
            val outputs = second as Array<TrackOutput?>
            if (i >= outputs.size) {
                return
            }
            // A fresh id is generated before each track, so every caption stream gets its own
            // track id and its own format id.
            idGenerator.generateNewId()
            val trackOutput = output.track(idGenerator.trackId, 3)
            val format = (first as List<*>)[i] as Format
            val mimeType = format.sampleMimeType
            val isCaption = "application/cea-608" == mimeType || "application/cea-708" == mimeType
            Assertions.checkArgument(isCaption, "Invalid closed caption MIME type provided: $mimeType")
            val builder = Format.Builder()
            builder.setId(idGenerator.formatId)
            builder.setContainerMimeType("video/mp2t")
            builder.setSampleMimeType(mimeType)
            builder.setSelectionFlags(format.selectionFlags)
            builder.setLanguage(format.language)
            builder.setAccessibilityChannel(format.accessibilityChannel)
            builder.setInitializationData(format.initializationData)
            trackOutput.format(builder.build())
            outputs[i] = trackOutput
            i++
        }
    }

    /**
     * Walks indexes from fromIndex toward toIndex, leaving toIndex out, in steps of +1 or -1. The
     * first child that matches preferredFlags is returned at once. Otherwise the method returns
     * the last visited child that matches acceptableFlags, or null. A zero flag set skips its
     * check. Example: from 0 to 3 visits 0, 1 and 2; if 1 and 2 are acceptable and none is
     * preferred, 2 is returned.
     */
    fun findOneViewWithinBounds(fromIndex: Int, toIndex: Int, preferredFlags: Int, acceptableFlags: Int): View? {
        val callback = first as BoundsCallback
        val parentStart = callback.parentStart()
        val parentEnd = callback.parentEnd()
        val step = if (toIndex > fromIndex) 1 else -1
        var acceptableMatch: View? = null
        var index = fromIndex
        while (index != toIndex) {
            val child = callback.childAt(index)
            val childStart = callback.childStart(child)
            val childEnd = callback.childEnd(child)
            // The shared BoundFlags is refilled with the parent and child edges before each test.
            val flags = second as BoundFlags
            flags.parentStart = parentStart
            flags.parentEnd = parentEnd
            flags.childStart = childStart
            flags.childEnd = childEnd
            if (preferredFlags != 0) {
                flags.flags = preferredFlags
                if (flags.matches()) {
                    return child
                }
            }
            if (acceptableFlags != 0) {
                flags.flags = acceptableFlags
                if (flags.matches()) {
                    acceptableMatch = child
                }
            }
            index += step
        }
        return acceptableMatch
    }

    /**
     * Builds a CompositeRecoveryStrategy from six steps in the order listed. Two of the steps take
     * the context and path history of a kind 7 holder, and separate WaitForAsyncInit instances
     * come first and last.
     */
    fun buildRecovery(): RecoveryStrategy {
        val unpackStep = WaitForAsyncInit()
        val context = first as Context
        val record = second as BaseApkPathHistory
        val steps = arrayOf<RecoveryStrategy>(
            unpackStep,
            DetectDataAppMove(context, record),
            CheckBaseApkExists(context, record),
            ReunpackBackupSoSources(),
            ReunpackNonBackupSoSources(),
            WaitForAsyncInit()
        )
        return CompositeRecoveryStrategy(*steps)
    }

    /**
     * Builds the File for the volley subdirectory of the cache directory once and keeps it in
     * first. It only forms the path and does not create the directory on disk.
     */
    fun cacheDirectory(): File {
        if ((first as File?) == null) {
            first = File((second as Context).cacheDir, "volley")
        }
        return first as File
    }

    /**
     * Main thread only. Returns the RequestManager cached for this Lifecycle, or creates one with
     * the factory in second, falling back to the plain constructor when that factory is null. The
     * new manager is stored in the map before its LifecycleRemover listener is added, and it is
     * started at once only when the parent is visible.
     */
    fun getOrCreate(
        context: Context,
        glide: Glide,
        lifecycle: Lifecycle,
        fragmentManager: FragmentManager,
        isParentVisible: Boolean
    ): RequestManager {
        Util.assertMainThread()
        Util.assertMainThread()
        val managers = first as HashMap<Any?, Any?>
        var manager = managers[lifecycle] as RequestManager?
        if (manager == null) {
            val glideLifecycle = LifecycleAdapter(lifecycle)
            val treeNode = TreeNode(this, fragmentManager)
            manager = (second as RequestManagerRetriever.RequestManagerFactory?)
                ?.build(glide, glideLifecycle, treeNode, context)
                ?: RequestManager(glide, glideLifecycle, treeNode, context)
            managers[lifecycle] = manager
            glideLifecycle.addListener(LifecycleRemover(this, lifecycle))
            if (isParentVisible) {
                manager.onStart()
            }
        }
        return manager
    }

    // Hex-encodes the digest of the key and caches the result.
    fun getSafeKey(key: Key): String? {
        // The cache is locked only for its lookup and its store, and the digest runs outside the
        // lock. Two threads that miss the same key may both compute it, and both get the same
        // string.
        var safeKey: String?
        synchronized(first as LruCache<Key, String>) {
            safeKey = (first as LruCache<Key, String>).get(key)
        }
        if (safeKey == null) {
            // The digest holder is borrowed from the pool and returned in finally, even when
            // updateDiskCacheKey throws.
            val container = (second as Pools.Pool<DigestHolder>).acquire() as DigestHolder
            try {
                key.updateDiskCacheKey(container.digest)
                val bytes = container.digest.digest()
                val buffer = HEX_BUFFER
                // The buffer is locked while it is filled and copied because every holder writes
                // into the same array. Each byte becomes two hex characters, high nibble first:
                // 0x3A gives '3' and then 'a'. A 32-byte digest fills all 64 characters.
                synchronized(buffer) {
                    for (i in bytes.indices) {
                        val value = bytes[i]
                        val index = i * 2
                        val hexChars = HEX_CHARS
                        buffer[index] = hexChars[(value.toInt() and 0xff) ushr 4]
                        buffer[index + 1] = hexChars[value.toInt() and 0xf]
                    }
                    safeKey = String(buffer)
                }
            } finally {
                (second as Pools.Pool<DigestHolder>).release(container)
            }
        }
        // Stores the computed or already cached value back, which also marks it as recently used
        // in the LRU order.
        synchronized(first as LruCache<Key, String>) {
            (first as LruCache<Key, String>).put(key, safeKey)
            return safeKey
        }
    }

    /**
     * Tests the view against the parent edges with the fixed flag value 24579 on the shared
     * BoundFlags; the result is whatever matches reports.
     */
    fun isViewWithinBounds(view: View): Boolean {
        val callback = first as BoundsCallback
        val parentStart = callback.parentStart()
        val parentEnd = callback.parentEnd()
        val childStart = callback.childStart(view)
        val childEnd = callback.childEnd(view)
        val flags = second as BoundFlags
        flags.parentStart = parentStart
        flags.parentEnd = parentEnd
        flags.childStart = childStart
        flags.childEnd = childEnd
        flags.flags = 24579
        return flags.matches()
    }

    /**
     * Shows a short request-error toast using the app context of the push message fragment.
     */
    fun showRequestError() {
        val state = second as ResponseNotedClickListener
        val context = (state.owner.fragmentOrFilter as PushMessageFragment).app
        Toast.makeText(context, context.getString(R.string.internet_request_error), Toast.LENGTH_SHORT).show()
        // Each of the leave request outcomes lowers clickCount exactly once.
        state.clickCount--
    }

    /**
     * Branches on kind. Each branch casts second to the object that receives the result and first
     * to the extra value that branch needs. Kinds 3, 8, 11, 23, 24 and 26 decrypt the response
     * before reading it, while kind 22 and the default branch use the raw response.
     */
    override fun onResponse(o1: JSONObject?) {
        // Stays false when the payment result has no need_refresh field.
        var needRefresh = false
        when (kind) {
            // Kind 3: Result holds either [id, name] pairs or plain names, and the type of the
            // first element decides which. An empty array makes get(0) throw, which ends in the
            // catch below.
            3 -> {
                val response = o1 as JSONObject
                val fragment = second as ApplyLeaveFragment
                val result = fragment.requestHelper.decryptResponse(response)
                result.toString()
                MyApplication.logTag
                try {
                    val jsonArray = result.getJSONObject("Result").getJSONArray("Result")
                    val names = arrayOfNulls<String>(jsonArray.length())
                    val ids = arrayOfNulls<String>(jsonArray.length())
                    val labels = arrayOfNulls<String>(jsonArray.length())
                    if (jsonArray.get(0) is JSONArray) {
                        for (i in 0 until jsonArray.length()) {
                            ids[i] = jsonArray.getJSONArray(i).getString(0)
                            // Example: the pair ["3", "PM"] gives the id "3" and the label "3
                            // (PM)".
                            labels[i] = jsonArray.getJSONArray(i).getString(0) + " (" +
                                    jsonArray.getJSONArray(i).getString(1) + ")"
                        }
                    } else {
                        for (i in 0 until jsonArray.length()) {
                            names[i] = jsonArray.getString(i)
                        }
                    }
                    // For an existing record no picker is shown. Ids are compared as strings, and
                    // with plain names the ids stay null, so neither session label changes.
                    if (!fragment.isNewRecord) {
                        // A stored leave shows its sessions as the picker lists them.
                        for (i in 0 until jsonArray.length()) {
                            if (ids[i] == fragment.startSessionId.toString()) fragment.startSessionText.text = labels[i]
                            if (ids[i] == fragment.endSessionId.toString()) fragment.endSessionText.text = labels[i]
                        }
                        return
                    }
                    // New records get a picker. Labels from pairs report back through
                    // SessionPickerListener, plain names through MultiPurposeDialogListener, and
                    // cancel dismisses the picker.
                    val builder = AlertDialog.Builder(fragment.activity)
                    if (jsonArray.get(0) is JSONArray) {
                        builder.setItems(labels, SessionPickerListener(this, ids, labels))
                    } else {
                        builder.setItems(names, MultiPurposeDialogListener(0, this, names))
                    }
                    builder.setNegativeButton(R.string.cancel, DismissListener(1))
                    builder.create().show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return
            }
            // Kind 8: an ErrorCode string at the top level is a failure. Otherwise a non-empty
            // errorCode in MethodResult is shown in a dialog, and an empty one starts payment with
            // the method name kept in first.
            8 -> {
                val response = o1 as JSONObject
                val payment = second as PaymentOptionsFragment
                val result = payment.apiClient.decryptResponse(response)
                result.toString()
                MyApplication.logTag
                try {
                    if (result.get("ErrorCode") is String) {
                        PaymentOptionsFragment.showPaymentError(payment, result.getString("ErrorCode"), false)
                    } else {
                        val methodResult = result.getJSONObject("MethodResult")
                        val errorCode = methodResult.getString("errorCode")
                        if (!errorCode.isEmpty()) {
                            payment.showMessageDialog(payment.app.getString(R.string.payment_other_error_code, errorCode))
                        } else {
                            payment.pendingUniqueCode = methodResult.getString("uniqueCode")
                            if (methodResult.has("need_refresh")) {
                                needRefresh = methodResult.getBoolean("need_refresh")
                            }
                            // The flag is stored per settings id and settings user; ids 12 and 34
                            // give the key need_refresh12_34. commit writes it synchronously
                            // before payment starts.
                            val key = "need_refresh" + payment.paymentSettings.settingsId + "_" + payment.paymentSettings.settingsUserId
                            payment.prefs.edit().putBoolean(key, needRefresh).commit()
                            // When a refresh is needed, the unique code is also kept as the
                            // pending top-up code.
                            if (needRefresh) {
                                payment.pendingTopUpCode = methodResult.getString("uniqueCode")
                            }
                            payment.startPayment(first as String, methodResult)
                        }
                    }
                } catch (e: JSONException) {
                    ViewUtils.showErrorMessage(payment.app, R.string.payment_not_success, payment, e)
                }
                return
            }
            // Kind 11: only a ReturnResult of exactly Y saves the new value from first into the
            // account detail and stores the account again. Any other answer leaves it unchanged.
            11 -> {
                val response = o1 as JSONObject
                val preference = second as ChangeEmailPreference
                val result = preference.apiClient.decryptResponse(response)
                result.toString()
                MyApplication.logTag
                try {
                    if (result.getString("ReturnResult") == "Y") {
                        val account = preference.userRecord
                        account.detail = first as String
                        preference.accountStore.insertParent(account)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                return
            }
            // Kind 22: a missing Result or isStarred leaves the icon and the flag as they were. A
            // value of 1 shows the checked icon, and any other value shows the unchecked one.
            22 -> {
                val response = o1 as JSONObject
                val starred: Int
                try {
                    starred = response.getJSONObject("Result").getInt("isStarred")
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return
                }
                val item = first as MenuItem
                val fragment = second as ENoticeWebViewFragment
                if (starred == 1) {
                    item.setIcon(fragment.resources.getDrawable(R.drawable.icon_fav_checked))
                    fragment.isStarred = true
                    return
                }
                item.setIcon(fragment.resources.getDrawable(R.drawable.icon_fav_check))
                fragment.isStarred = false
                return
            }
            // Kind 23: if Result is missing, first keeps its previous array, which on the first
            // response is the empty one from the constructor. The refresh spinner then stops, and
            // a SyncTask runs with this holder.
            23 -> {
                val response = o1 as JSONObject
                val fragment = second as BabysitterListFragment
                val result = fragment.sessionEncoder.decryptResponse(response)
                try {
                    first = result.getJSONArray("Result")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                (first as JSONArray).length()
                MyApplication.logTag
                fragment.refreshLayout.setRefreshing(false)
                SyncTask(11, this, null).execute()
                return
            }
            // Kind 24 follows the kind 8 flow with three changes. The key uses the account id and
            // school code, the unique code becomes the pending record id only when a refresh is
            // needed, and the progress bar is hidden before paying.
            24 -> {
                val response = o1 as JSONObject
                val payment = second as ToPayFragment
                val result = payment.jsonParser.decryptResponse(response)
                result.toString()
                MyApplication.logTag
                try {
                    if (result.get("ErrorCode") is String) {
                        ToPayFragment.showPaymentError(payment, result.getString("ErrorCode"), false)
                    } else {
                        val methodResult = result.getJSONObject("MethodResult")
                        val errorCode = methodResult.getString("errorCode")
                        if (!errorCode.isEmpty()) {
                            payment.showMessage(payment.app.getString(R.string.payment_other_error_code, errorCode))
                        } else {
                            if (methodResult.has("need_refresh")) {
                                needRefresh = methodResult.getBoolean("need_refresh")
                            }
                            val key = "need_refresh" + payment.userInfo.appAccountId + "_" + payment.userInfo.schoolCode
                            payment.prefs.edit().putBoolean(key, needRefresh).commit()
                            if (needRefresh) {
                                payment.pendingRecordId = methodResult.getString("uniqueCode")
                            }
                            payment.progressBar.visibility = View.GONE
                            payment.payWithTapNGo(first as String, methodResult)
                        }
                    }
                } catch (e: JSONException) {
                    payment.showMessage(payment.app.getString(R.string.payment_not_success))
                    e.printStackTrace()
                }
                return
            }
            // Kind 26 re-enables the button and dismisses the loading dialog before parsing, so
            // both recover even when parsing fails. The rapid test outcome from first is added
            // only when the fragment has both the rapid test and the body temperature set. A parse
            // failure shows the result dialog with no arguments.
            26 -> {
                val response = o1 as JSONObject
                val fragment = second as ApplyTemperatureFragment
                fragment.submitButton.setEnabled(true)
                fragment.loadingDialog.dismiss()
                val result = fragment.jsonConverter.decryptResponse(response)
                response.toString()
                MyApplication.logTag
                try {
                    val returnResult = result.getString("ReturnResult")
                    val temperatureSuccess = result.getJSONObject("Result").getBoolean("Result")
                    val dialog = ApplyResultDialog()
                    val bundle = Bundle()
                    bundle.putString("ReturnResult", returnResult)
                    bundle.putBoolean("isTemperatureResult", true)
                    if (fragment.isRapidTest && fragment.isBodyTemperature) {
                        bundle.putBoolean("existRATNTemperature", true)
                        bundle.putBoolean("isRATSuccess", first as Boolean)
                    }
                    bundle.putBoolean("isTemperatureSuccess", temperatureSuccess)
                    dialog.arguments = bundle
                    dialog.confirmCallback = SwitchDispatcher(this, 27)
                    dialog.show(fragment.activity!!.supportFragmentManager, null)
                } catch (e: JSONException) {
                    ApplyResultDialog().show(fragment.activity!!.supportFragmentManager, null)
                    e.printStackTrace()
                }
                return
            }
            else -> {
                val response = o1 as JSONObject
                val receiver = second as ShapeAppearanceBuilder
                MultiPurposeAsyncTask(receiver, response, first as MessageGroup).execute()
                return
            }
        }
    }

    /**
     * Mirrors head: leaving an allowed element moves first back to its parent, so the destination
     * depth follows the source. Leaving a disallowed element does not move first, because head
     * never moved it down.
     */
    override fun tail(node: Node, depth: Int) {
        if (node is Element) {
            val rules = second as Safelist
            val normalName = node.normalName()
            if (rules.isSafeTag(normalName)) {
                first = (first as Element).parent() as Element
            }
        }
    }

    /**
     * Turns the view in first into a disabled button with no background and the entered label. It
     * then tells the user the record was already submitted, runs BackgroundTask with code 4 on
     * this holder, and lowers clickCount once like the other outcomes.
     */
    fun showRecordEntered() {
        val view = first as View
        (view as Button).setText(R.string.hkusph_record_entered)
        view.setBackgroundResource(0)
        view.visibility = View.VISIBLE
        view.isEnabled = false
        val state = second as ResponseNotedClickListener
        val context = (state.owner.fragmentOrFilter as PushMessageFragment).app
        Toast.makeText(context, context.getString(R.string.hkusph_record_already_submitted), Toast.LENGTH_LONG).show()
        BackgroundTask(this, 4).execute()
        state.clickCount--
    }

    /**
     * Opens the record dialog for the pushed message. The arguments are the leave date from
     * state.url, the student and account ids, -1 as the leave id, the flags marking a push-message
     * source, and the push notification id. Results come back through a FragmentCallback on this
     * holder, and clickCount is lowered once.
     */
    fun showLeaveDialog() {
        val state = second as ResponseNotedClickListener
        val message = state.owner.getPushMessage(state.position)
        val newFrag = AddRecordDialogFragment()
        val args = Bundle()
        args.putString("LeaveDateString", state.url)
        val owner = state.owner
        args.putInt("AppStudentID", (owner.fragmentOrFilter as PushMessageFragment).studentId)
        args.putInt("AppAccountID", (owner.fragmentOrFilter as PushMessageFragment).accountId)
        args.putInt("EClassLeaveID", -1)
        args.putBoolean("fromAgreement", false)
        args.putBoolean("fromPushMessage", true)
        args.putInt("PushNotificationID", message.messageId)
        newFrag.arguments = args
        newFrag.listener = FragmentCallback(this, 16)
        newFrag.show((owner.fragmentOrFilter as PushMessageFragment).parentFragmentManager, null)
        state.clickCount--
    }

    fun onFontResult(result: FontResult) {
        val resultCode = result.resultCode
        val executor = second as Executor
        val callback = first as FontRequestCallback
        // Result code 0 delivers the typeface. Any other code is passed to the failure callback.
        // Both run through the executor in second.
        if (resultCode == 0) {
            executor.execute { callback.onTypefaceRetrieved(result.typeface) }
        } else {
            executor.execute { callback.onTypefaceRequestFailed(resultCode) }
        }
    }

    /**
     * Any Volley error, whatever its cause, reports the account id in first to the sync handler
     * with status 3.
     */
    override fun onErrorResponse(error: VolleyError) {
        error.toString()
        MyApplication.logTag
        val handler = second as StudentSyncBase
        handler.notifyEnabled(handler.config as LoginActivity, (first as AccountInfo).appAccountId, 3)
    }

    /**
     * The opener that moves the count from 0 to 1 takes the writable database from helper, and
     * later openers share it. initializeInstance2 must have set the counter and helper first.
     * Example: open, open, close, close opens the database once and closes it on the last close.
     */
    @Synchronized
    fun openDatabase(): SQLiteDatabase {
        if ((first as AtomicInteger).incrementAndGet() == 1) {
            second = helper!!.writableDatabase
            System.currentTimeMillis()
            MyApplication.logTag
        }
        return second as SQLiteDatabase
    }

    // Retries the request until it succeeds or its retry policy gives up.
    @Throws(VolleyError::class)
    fun performRequest(request: Request<*>): NetworkResponse {
        // Start time for the lifetimes in responses and logs; it covers every attempt, not only
        // the current one.
        val requestStart = SystemClock.elapsedRealtime()
        while (true) {
            Collections.emptyList<Any>()
            // Reset on each attempt, so the catch block sees only this attempt's response and
            // body.
            var response: com.android.volley.toolbox.HttpResponse? = null
            var responseContents: ByteArray? = null
            try {
                val entry = request.cacheEntry
                val headers: Map<String, String>
                // With a cache entry, conditional headers let the server answer 304. If-None-Match
                // comes from the ETag, and If-Modified-Since comes from a positive last-modified
                // time in GMT form; zero or less is skipped.
                if (entry == null) {
                    headers = Collections.emptyMap()
                } else {
                    val conditionalHeaders = HashMap<String, String>()
                    val etag = entry.etag
                    if (etag != null) {
                        conditionalHeaders["If-None-Match"] = etag
                    }
                    val lastModified = entry.lastModified
                    if (lastModified > 0L) {
                        // A new formatter per request, because SimpleDateFormat must not be shared
                        // between threads.
                        val format: DateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
                        format.timeZone = TimeZone.getTimeZone("GMT")
                        conditionalHeaders["If-Modified-Since"] = format.format(Date(lastModified))
                    }
                    headers = conditionalHeaders
                }
                val httpResponse = (first as BaseHttpStack).executeRequest(request, headers)
                response = httpResponse
                val statusCode = httpResponse.statusCode
                val responseHeaders = Collections.unmodifiableList(httpResponse.headers)
                // A 304 goes to NetworkUtils.notModifiedResponse without reading the body.
                if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    return NetworkUtils.notModifiedResponse(
                        request,
                        SystemClock.elapsedRealtime() - requestStart,
                        responseHeaders
                    )
                }
                // A missing body becomes an empty array, so a completed read always has contents;
                // readFully borrows its buffers from the pool in second.
                val content = httpResponse.content as InputStream?
                responseContents = if (content != null) {
                    NetworkUtils.readFully(content, httpResponse.contentLength, second as ByteArrayPool)
                } else {
                    ByteArray(0)
                }
                val requestLifetime = SystemClock.elapsedRealtime() - requestStart
                // Logs when Volley debug logging is on or the request has taken more than 3000 ms
                // in total.
                if (VolleyLog.DEBUG || requestLifetime > 3000L) {
                    VolleyLog.d(
                        "HTTP response for request=<%s> [lifetime=%d], [size=%s], [rc=%d], [retryCount=%s]",
                        request,
                        requestLifetime,
                        responseContents?.size ?: "null",
                        statusCode,
                        request.retryPolicy.currentRetryCount
                    )
                }
                // Any status outside 200 to 299 becomes an IOException, so the catch block can
                // classify it with the response and body already recorded.
                if (statusCode < 200 || statusCode > 299) {
                    throw IOException()
                }
                return NetworkResponse(
                    statusCode,
                    responseContents,
                    false,
                    SystemClock.elapsedRealtime() - requestStart,
                    responseHeaders
                )
            } catch (e: IOException) {
                // Each failure becomes a marker name and an error. Timeouts, 401 or 403 with a
                // body, and responses whose body was never read go through the retry policy. A
                // malformed URL, no response at all, other 4xx with a body, and any other status
                // with a body are thrown at once.
                val retry: Pair<String, VolleyError>
                if (e is SocketTimeoutException) {
                    retry = Pair("socket", TimeoutError())
                } else {
                    val url = request.url
                    if (e is MalformedURLException) {
                        throw RuntimeException("Bad URL $url", e)
                    }
                    // No response means the connection itself failed, and it is thrown as
                    // NoConnectionError without a retry.
                    val failedResponse = response ?: throw NoConnectionError(e)
                    val statusCode = failedResponse.statusCode
                    VolleyLog.e("Unexpected response code %d for %s", statusCode, url)
                    val contents = responseContents
                    if (contents != null) {
                        val failedHeaders = Collections.unmodifiableList(failedResponse.headers)
                        val networkResult = NetworkResponse(
                            statusCode,
                            contents,
                            false,
                            SystemClock.elapsedRealtime() - requestStart,
                            failedHeaders
                        )
                        // Example: 404 with a body throws ClientError, 503 or 302 with a body
                        // throws ServerError, and 401 or 403 becomes a retryable AuthFailureError.
                        if (statusCode != HttpURLConnection.HTTP_UNAUTHORIZED && statusCode != HttpURLConnection.HTTP_FORBIDDEN) {
                            if (statusCode >= 400 && statusCode <= 499) {
                                throw ClientError(networkResult)
                            }
                            throw ServerError(networkResult)
                        }
                        retry = Pair("auth", AuthFailureError(networkResult))
                    } else {
                        retry = Pair("network", NetworkError())
                    }
                }
                val marker = retry.first
                val policy = request.retryPolicy
                val timeout = policy.currentTimeout
                try {
                    val retryError = retry.second
                    // The policy counts the attempt and grows the timeout by its own value times
                    // the multiplier (2500 ms with multiplier 1.0 becomes 5000 ms). Once the
                    // attempt count passes its maximum, it throws the error, which is marked as a
                    // give-up and rethrown to the caller.
                    policy.retry(retryError)
                } catch (giveUp: VolleyError) {
                    request.addMarker("$marker-timeout-giveup [timeout=$timeout]")
                    throw giveUp
                }
                // The marker records the timeout in force before the policy grew it, and the loop
                // starts a fresh attempt.
                request.addMarker("$marker-retry [timeout=$timeout]")
            }
        }
    }

    companion object {

        // Hex digits for safe keys, and the shared buffer (twice the SHA-256 length) they are
        // written into.
        private val HEX_CHARS = "0123456789abcdef".toCharArray()
        private val HEX_BUFFER = CharArray(64)

        /**
         * Process-wide database holder created by initializeInstance2, with its open counter in
         * first.
         */
        @JvmField
        var instance: TaskHolder? = null

        /**
         * Source of the writable database for openDatabase; only the first initializeInstance2
         * call sets it.
         */
        @JvmField
        var helper: EClassDatabaseHelper? = null

        /**
         * Kind 20 holder created on the first read of lInstance.
         */
        @JvmField
        var lazyInstance: TaskHolder? = null

        /**
         * Only the first call creates the holder, gives it a zero counter and stores the helper.
         * Later calls change nothing, even with a different helper.
         */
        @JvmStatic
        @Synchronized
        fun initializeInstance2(_helper: EClassDatabaseHelper?) {
            if (instance == null) {
                instance = TaskHolder(0, false)
                instance!!.first = AtomicInteger()
                helper = _helper
            }
        }

        /**
         * Throws IllegalStateException until initializeInstance2 has run.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): TaskHolder {
            return instance ?: throw IllegalStateException(
                TaskHolder::class.java.simpleName +
                        " is not initialized, call initializeInstance(..) method first."
            )
        }

        /**
         * Creates the kind 20 holder, with both slots empty, on the first read and returns that
         * same holder on every later read.
         */
        @JvmStatic
        val lInstance: TaskHolder?
            get() {
                if (lazyInstance == null) {
                    lazyInstance = TaskHolder(20, false)
                    lazyInstance!!.second = null
                }
                return lazyInstance
            }
    }
}
