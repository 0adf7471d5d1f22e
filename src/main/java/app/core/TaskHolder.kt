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
import androidx.media3.common.F_2
import androidx.media3.common.n_2
import androidx.media3.common.o_2
import bitmaps.BitmapCache
import buffers.ResponseBuffer
import bytes.ByteReader
import bytes.Checks
import cache.KeyCache
import callbacks.DelegateCallback
import callbacks.HtmlCleaner
import com.android.volley.AuthFailureError
import com.android.volley.ClientError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.ralravik.eclass.R
import com.ralravik.eclass.enotice.ENoticeWebViewFragment
import com.ralravik.eclass.eschoolbus.SchoolBusFragment
import com.ralravik.eclass.includes.MyApplication
import com.ralravik.eclass.login.LoginActivity
import com.ralravik.eclass.paymentByTng.TngPaymentFragment
import com.ralravik.eclass.settings.ChangeEmailPreference
import com.google.android.gms.internal.measurement.s0_2
import common.AppUtils
import common.ItemListener
import common.ListTask
import common.PairItemListener
import common.RecordTask
import common.ResultDialog
import common.SelectionFragment
import datetime.DateTimeParseError
import datetime.ParseResult
import datetime.ParseText
import datetime.ParsedValue
import dialogs.DismissListener
import digest.DialogCallback
import digest.DigestHolder
import extract.CaptionReader
import extract.OutputSink
import extract.SampleOutput
import factories.DigestFactory
import fontrequest.FailureTask
import fontrequest.FontResult
import fonts.FontCallback
import handlers.FlagHandler
import handlers.ResponseReceiver
import health.TemperatureFragment
import hk.obnelor.elibraryplusreader.MainActivity
import http.HttpStack
import imaging.BitmapFileEncoder
import imaging.PooledBitmap
import inject.InstanceHolder
import inject.ValueProvider
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicInteger
import keys.CacheKey
import keys.EncodeOptions
import keys.FileEncoder
import layout.BoundFlags
import layout.BoundsCallback
import layout.HandlerExecutor
import com.ralravik.eclass.leave.LeaveFragment
import leave.LeaveRequestState
import leaveform.DialogCloseListener
import leaveform.LeaveApplyDialog
import leaveform.LeaveHostFragment
import loaders.ResponseTask
import model.LoginRecord
import model.RequestInfo
import net.zetetic.database.sqlcipher.SQLiteDatabase
import netutil.NetworkUtils
import network.ErrorListener
import network.HttpRequest
import network.NetLog
import network.NetworkResult
import network.ResponseListener
import nodes.AttributeIterator
import nodes.HtmlAttribute
import nodes.HtmlData
import nodes.HtmlElement
import nodes.HtmlNode
import nodes.HtmlText
import opener.ContextDelegate
import opener.DefaultDelegateProvider
import opener.Delegate
import opener.DelegateProvider
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import pooling.Pools
import pools.SyncPool
import requests.LifecycleAdapter
import requests.LifecycleRemover
import requests.ManagerFactory
import requests.TreeNode
import resources.ResourceHolder
import safety.TagRules
import select.HtmlNodeVisitor
import steps.RecoveryStep
import storage.ContextBackedStore
import storage.StoreConfig
import support.ApkRecovery
import support.LoginHandler
import tasks.ResultTask
import text.TextNormalizer
import tracking.ApkCheckStep
import tracking.TrackIds
import unpack.UnpackStep
import util.CommonUtils

/**
 * Multi-purpose holder: [kind] selects the role, [first] and [second] hold the objects that role works on.
 */
class TaskHolder : DelegateProvider, ResponseListener, ErrorListener, HtmlNodeVisitor, ValueProvider,
    ParseResult, FileEncoder, DialogCloseListener {

    @JvmField
    val kind: Int

    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    /**
     * Argument order differs from the four-argument constructor: here the second parameter goes to
     * second and the third to first.
     */
    constructor(_kind: Int, _second: Any?, _first: Any?) {
        kind = _kind
        second = _second
        first = _first
    }

    @Suppress("UNUSED_PARAMETER")
    constructor(_kind: Int, dummy: Boolean) {
        kind = _kind
    }

    @Suppress("UNUSED_PARAMETER")
    constructor(_kind: Int, _first: Any?, _second: Any?, dummy: Boolean) {
        kind = _kind
        first = _first
        second = _second
    }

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

    constructor(context: MainActivity) {
        kind = 6
        first = context
    }

    /**
     * Kind 19 uses a plain lock object in first guarding the map in second, which removeEntry and
     * clearCache rely on. Every other kind gets a key cache of size 1000 and a pool of 10 digest
     * holders, which getSafeKey relies on.
     */
    constructor(_kind: Int) {
        kind = _kind
        when (_kind) {
            19 -> {
                first = Any()
                second = LinkedHashMap<Any, Any>()
            }
            else -> {
                first = KeyCache(1000L)
                second = Pools.create(10, DigestFactory(1))
            }
        }
    }

    constructor(_factory: ManagerFactory?) {
        kind = 29
        first = HashMap<Any?, Any?>()
        second = _factory
    }

    /**
     * Holds one output slot per caption format, and each slot stays null until createTracks fills
     * it.
     */
    constructor(_formats: List<*>) {
        kind = 2
        first = _formats
        second = arrayOfNulls<SampleOutput>(_formats.size)
    }

    /**
     * Kind 7 records the APK source path up front so buildRecovery can pass that record to its
     * steps. Kind 16 leaves first null so cacheDirectory can create it lazily.
     */
    constructor(_context: Context, _kind: Int) {
        kind = _kind
        when (_kind) {
            7 -> {
                first = _context
                val record = ApkRecovery(2, 0.toByte())
                second = record
                record.recordPath(_context.applicationInfo.sourceDir)
            }
            16 -> {
                second = _context
                first = null
            }
            else -> {
                val inputs = DefaultDelegateProvider(0)
                first = _context.applicationContext
                second = inputs
            }
        }
    }

    constructor(_first: HttpStack?) {
        kind = 15
        first = _first
        second = ResponseBuffer()
    }

    constructor(_first: BoundsCallback?) {
        kind = 9
        first = _first
        val flags = BoundFlags()
        flags.flags = 0
        second = flags
    }

    @Suppress("UNUSED_PARAMETER")
    constructor(_cleaner: HtmlCleaner?, _root: HtmlElement?, _destination: HtmlElement?) {
        kind = 13
        second = _cleaner
        first = _destination
    }

    /**
     * The float list must have at least as many entries as the int list or indexing throws; extra
     * floats are ignored.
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

    constructor(_first: SchoolBusFragment?) {
        kind = 23
        second = _first
        first = JSONArray()
    }

    /**
     * The colour and position arrays must stay the same length; positions run from 0 at the start
     * to 1 at the end.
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
     * The centre colour sits at 0.5, halfway between the two ends.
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

    constructor(error: String, input: String) {
        kind = 21
        first = error
        second = input
    }

    /**
     * Locks on first, so this only works for the kind 19 layout. The int id is boxed, so it
     * matches only keys stored as Integer.
     */
    fun removeEntry(id: Int) {
        synchronized(first!!) {
            (second as LinkedHashMap<Any?, Any?>).remove(
                id
            )
        }
    }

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

    override fun onDialogClosed() {
        // The host activity is finished only when the dialog asks for it and the fragment is still
        // attached.
        if ((second as LeaveApplyDialog).finishOnClose) {
            val fragment: Fragment = first as LeaveHostFragment
            if (fragment.activity != null) {
                fragment.activity!!.finish()
            }
        }
    }

    /**
     * This always throws. The input is cut to 64 characters so long text does not flood the
     * message.
     */
    override fun getOrThrow(): ParsedValue {
        throw DateTimeParseError(
            (first as String) + " when parsing an Instant from \"" + ParseText.truncate(64, second as String) + "\""
        )
    }

    override fun create(): Delegate {
        val delegate = (second as DefaultDelegateProvider).create()
        val context = first as Context
        return ContextDelegate(context, delegate)
    }

    fun clearCache() {
        synchronized(first!!) {
            (second as LinkedHashMap<*, *>).clear()
        }
    }

    /**
     * The bitmap is wrapped together with the cache in first before encoding, so the encoder works
     * on the pooled form.
     */
    override fun encode(resource: Any, file: File, options: EncodeOptions): Boolean {
        val bitmap = ((resource as ResourceHolder).get() as BitmapDrawable).bitmap
        val cache = first as BitmapCache
        val pooledBitmap = PooledBitmap(cache, bitmap)
        return (second as BitmapFileEncoder).encode(pooledBitmap, file, options)
    }

    override fun encodeStrategy(options: EncodeOptions): Int {
        return 2
    }

    /**
     * Reference-counted close: only the call that brings the count back to 0 closes the database.
     * Every openDatabase must be matched by exactly one call here.
     */
    @Synchronized
    fun closeDatabase() {
        System.currentTimeMillis()
        MyApplication.logTag
        if ((first as AtomicInteger).decrementAndGet() == 0) {
            (second as SQLiteDatabase).close()
        }
    }

    override fun get(): Any {
        return ContextBackedStore((first as InstanceHolder).instance as Context, (second as DelegateCallback).get() as StoreConfig)
    }

    /**
     * The header needs at least 9 bytes, two ints plus one byte. The reads advance the reader even
     * when the header does not match.
     */
    fun consume(timeUs: Long, data: ByteReader) {
        if (data.bytesLeft() < 9) {
            return
        }
        val startCode = data.readInt()
        val identifier = data.readInt()
        val typeCode = data.readUnsignedByte()
        // Only this exact start code, identifier and type triple is passed on to the caption
        // reader, which writes to the outputs filled by createTracks.
        if (startCode == 434 && identifier == 1195456820 && typeCode == 3) {
            CaptionReader.consume(timeUs, data, second as Array<SampleOutput?>)
        }
    }

    /**
     * first is the element that currently receives output. An element whose tag is allowed is
     * copied and becomes the new target, and tail moves back to its parent.
     */
    override fun head(node: HtmlNode, depth: Int) {
        val isElement = node is HtmlElement
        val rules = (second as HtmlCleaner).tagRules as TagRules
        // A disallowed element is not copied, but its text children are still appended to the
        // current target, so its text survives without the tag.
        if (isElement) {
            val element = node as HtmlElement
            val normalName = element.tag.normalName
            if ((rules.tags as HashSet<Any?>).contains(TextNormalizer.normalize(normalName))) {
                // Copy the allowed element without its attributes, then add only the permitted ones.
                val copy = element.shallowCopy()
                val tagName = element.tag.tagName
                val attributes = copy.attributes()
                if (copy.attributeStore != null) {
                    if (copy.hasAttributes()) {
                        val existing = copy.attributes()
                        val iterator = AttributeIterator(existing)
                        while (iterator.hasNext()) {
                            iterator.next()
                            iterator.remove()
                        }
                    }
                    // A store emptied by the loop above is dropped, so the copy reports no
                    // attributes.
                    if (copy.attributeStore.count == 0) {
                        copy.attributeStore = null
                    }
                }
                val sourceAttributes = element.attributes()
                val sourceIterator = AttributeIterator(sourceAttributes)
                while (sourceIterator.hasNext()) {
                    val attribute = sourceIterator.next() as HtmlAttribute
                    // Only attributes the rules permit for this tag are kept, and the rules'
                    // enforced attributes are added after them.
                    if (rules.isAllowedAttribute(tagName, element, attribute)) {
                        attributes.put(attribute)
                    }
                }
                attributes.addAll(rules.enforcedAttributes(tagName))
                copy.attributes().addAll(attributes)
                (first as HtmlElement).appendChild(copy)
                first = copy
            }
        } else if (node is HtmlText) {
            val text = HtmlText(node.wholeText())
            (first as HtmlElement).appendChild(text)
        } else if (node is HtmlData) {
            val parentName = node.parentNode.nodeName()
            // Data nodes are kept only when their parent's tag is allowed.
            if ((rules.tags as HashSet<Any?>).contains(TextNormalizer.normalize(parentName))) {
                val data = HtmlData(node.wholeText())
                (first as HtmlElement).appendChild(data)
            }
        }
    }

    /**
     * Creates one track per format and stores it at the same index in second. A format that is not
     * CEA-608 or CEA-708 throws, and tracks already created stay in place.
     */
    fun createTracks(output: OutputSink, idGenerator: TrackIds) {
        var i = 0
        while (true) {
            val outputs = second as Array<SampleOutput?>
            if (i >= outputs.size) {
                return
            }
            idGenerator.generateNewId()
            idGenerator.checkInitialized()
            val trackOutput = output.track(idGenerator.trackId, 3)
            val format = (first as List<*>)[i] as o_2
            val mimeType = format.n
            val isCaption = "application/cea-608" == mimeType || "application/cea-708" == mimeType
            Checks.checkArgument("Invalid closed caption MIME type provided: $mimeType", isCaption)
            val builder = n_2()
            idGenerator.checkInitialized()
            builder.a = idGenerator.formatId
            builder.l = F_2.o("video/mp2t")
            builder.m = F_2.o(mimeType)
            builder.e = format.e
            builder.d = format.d
            builder.H = format.I
            builder.p = format.q
            AppUtils.outputFormat(builder, trackOutput)
            outputs[i] = trackOutput
            i++
        }
    }

    /**
     * Scans from fromIndex toward toIndex, with toIndex excluded. From 0 to 5 this checks indices
     * 0 to 4; from 4 to -1 it checks 4 down to 0.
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
            // The same BoundFlags object is reused for each child and by isViewWithinBounds, so
            // calls must not overlap.
            val flags = second as BoundFlags
            flags.parentStart = parentStart
            flags.parentEnd = parentEnd
            flags.childStart = childStart
            flags.childEnd = childEnd
            // A preferred match returns at once. A flag value of 0 skips that test.
            if (preferredFlags != 0) {
                flags.flags = preferredFlags
                if (flags.matches()) {
                    return child
                }
            }
            if (acceptableFlags != 0) {
                flags.flags = acceptableFlags
                if (flags.matches()) {
                    // Later acceptable matches overwrite earlier ones, so the one returned is the
                    // last found in scan order.
                    acceptableMatch = child
                }
            }
            index += step
        }
        return acceptableMatch
    }

    fun buildRecovery(): ApkRecovery {
        val unpackStep = UnpackStep(8)
        val context = first as Context
        val record = second as ApkRecovery
        // The steps run in array order, and two of them share the context and the record built in
        // the constructor.
        val steps = arrayOf<RecoveryStep>(
            unpackStep,
            ApkCheckStep(context, record),
            HttpStack(8),
            FlagHandler(8),
            UnpackStep(8),
            s0_2(7, context, record, false)
        )
        return ApkRecovery(steps, 3)
    }

    /**
     * The File is only created as a path under the cache directory. Nothing is created on disk
     * here.
     */
    fun cacheDirectory(): File {
        if ((first as File?) == null) {
            first = File((second as Context).cacheDir, "volley")
        }
        return first as File
    }

    /**
     * Keeps one manager per lifecycle. A listener removes the entry again through
     * LifecycleRemover.
     */
    fun getOrCreate(
        context: Context,
        glide: com.bumptech.glide.b_2,
        lifecycle: androidx.lifecycle.r_2,
        fragmentManager: FragmentManager,
        isParentVisible: Boolean
    ): com.bumptech.glide.k {
        CommonUtils.checkThread()
        CommonUtils.checkThread()
        val managers = first as HashMap<Any?, Any?>
        var manager = managers[lifecycle] as com.bumptech.glide.k?
        if (manager == null) {
            val glideLifecycle = LifecycleAdapter(lifecycle)
            val treeNode = TreeNode(this, fragmentManager)
            manager = com.bumptech.glide.k(glide, glideLifecycle, treeNode, context)
            managers[lifecycle] = manager
            glideLifecycle.addListener(LifecycleRemover(this, lifecycle))
            // The manager is started only when the parent is visible; otherwise it is created
            // idle.
            if (isParentVisible) {
                manager.k()
            }
        }
        return manager
    }

    // Hex-encodes the digest of the key and caches the result.
    fun getSafeKey(key: CacheKey): String? {
        var safeKey: String?
        synchronized(first as KeyCache) {
            safeKey = (first as KeyCache).get(key) as String?
        }
        // On a cache miss the digest is computed outside the cache lock, so two threads may
        // compute the same key. Both produce the same string.
        if (safeKey == null) {
            val container = (second as SyncPool).acquire() as DigestHolder
            try {
                key.updateDigest(container.digest)
                val bytes = container.digest.digest()
                val buffer = CommonUtils.HEX_BUFFER
                // The hex buffer is shared, so it must be locked while filling it and building the
                // string. It must be exactly twice the digest length, because the whole buffer
                // becomes the string.
                synchronized(buffer) {
                    for (i in bytes.indices) {
                        val value = bytes[i]
                        val index = i * 2
                        val hexChars = CommonUtils.HEX_CHARS
                        // Each byte becomes two characters, high nibble first. Byte 0xA7 takes
                        // HEX_CHARS[10] and then HEX_CHARS[7].
                        buffer[index] = hexChars[(value.toInt() and 0xff) ushr 4]
                        buffer[index + 1] = hexChars[value.toInt() and 0xf]
                    }
                    safeKey = String(buffer)
                }
            } finally {
                (second as SyncPool).release(container)
            }
        }
        // Stores the value even on a cache hit.
        synchronized(first as KeyCache) {
            (first as KeyCache).put(key, safeKey)
            return safeKey
        }
    }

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
        // The flag set here is fixed, unlike the caller-supplied flags in findOneViewWithinBounds.
        flags.flags = 24579
        return flags.matches()
    }

    fun showRequestError() {
        val state = second as LeaveRequestState
        val context = (state.owner.fragment as LeaveFragment).hostContext
        Toast.makeText(context, context.getString(R.string.internet_request_error), Toast.LENGTH_SHORT).show()
        // Each of the leave request outcomes lowers pendingCount exactly once.
        state.pendingCount--
    }

    override fun onResponse(o1: Any?) {
        var needRefresh = false
        when (kind) {
            3 -> {
                val response = o1 as JSONObject
                val fragment = second as SelectionFragment
                val result = fragment.apiHelper.parseResponse(response)
                result.toString()
                MyApplication.logTag
                try {
                    val jsonArray = result.getJSONObject("Result").getJSONArray("Result")
                    val names = arrayOfNulls<String>(jsonArray.length())
                    val ids = arrayOfNulls<String>(jsonArray.length())
                    val labels = arrayOfNulls<String>(jsonArray.length())
                    // The first element decides the shape. Pair arrays use element 0 as the id and
                    // show "id (name)", so ["12","Amy"] shows "12 (Amy)". An empty array throws at
                    // get(0) and is caught below, so no dialog appears.
                    if (jsonArray.get(0) is JSONArray) {
                        for (i in 0 until jsonArray.length()) {
                            ids[i] = jsonArray.getJSONArray(i).getString(0)
                            labels[i] = jsonArray.getJSONArray(i).getString(0) + " (" +
                                    jsonArray.getJSONArray(i).getString(1) + ")"
                        }
                    } else {
                        for (i in 0 until jsonArray.length()) {
                            names[i] = jsonArray.getString(i)
                        }
                    }
                    val builder = AlertDialog.Builder(fragment.activity)
                    if (jsonArray.get(0) is JSONArray) {
                        builder.setItems(labels, PairItemListener(this, ids, labels))
                    } else {
                        builder.setItems(names, ItemListener(0, this, names))
                    }
                    builder.setNegativeButton(R.string.cancel, DismissListener(1))
                    builder.create().show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return
            }
            8 -> {
                val response = o1 as JSONObject
                val payment = second as PaymentFragment
                val result = payment.apiHelper.parseResponse(response)
                result.toString()
                MyApplication.logTag
                try {
                    if (result.get("ErrorCode") is String) {
                        PaymentFragment.showError(payment, result.getString("ErrorCode"), false)
                    } else {
                        val methodResult = result.getJSONObject("MethodResult")
                        val errorCode = methodResult.getString("errorCode")
                        // An empty errorCode means success; any other value is shown to the user
                        // and payment does not start.
                        if (!errorCode.isEmpty()) {
                            payment.showMessage(payment.hostContext.getString(R.string.payment_other_error_code, errorCode))
                        } else {
                            payment.uniqueCode = methodResult.getString("uniqueCode")
                            // need_refresh defaults to false when absent, so a stored true is
                            // overwritten. The key joins account id and code, e.g. id 5 and code
                            // "ab" give "need_refresh5_ab".
                            if (methodResult.has("need_refresh")) {
                                needRefresh = methodResult.getBoolean("need_refresh")
                            }
                            val key = "need_refresh" + payment.account.id + "_" + payment.account.code
                            // commit writes synchronously, so the flag is saved before payment
                            // starts.
                            payment.preferences.edit().putBoolean(key, needRefresh).commit()
                            if (needRefresh) {
                                payment.refreshCode = methodResult.getString("uniqueCode")
                            }
                            payment.startPayment(first as String, methodResult)
                        }
                    }
                } catch (e: JSONException) {
                    AppUtils.reportError(payment.hostContext, R.string.payment_not_success, payment, e)
                }
                return
            }
            11 -> {
                val response = o1 as JSONObject
                val preference = second as ChangeEmailPreference
                val result = preference.apiHelper.parseResponse(response)
                result.toString()
                MyApplication.logTag
                try {
                    // The stored email changes only when the server answers "Y"; first holds the
                    // new address.
                    if (result.getString("ReturnResult") == "Y") {
                        val account = preference.account
                        account.email = first as String
                        preference.dbHelper.updateAccount(account)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                return
            }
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
                // Only 1 marks the notice as starred; any other value clears it. A parse failure
                // leaves the icon unchanged.
                if (starred == 1) {
                    item.setIcon(fragment.resources.getDrawable(R.drawable.icon_fav_checked))
                    fragment.isStarred = true
                    return
                }
                item.setIcon(fragment.resources.getDrawable(R.drawable.icon_fav_check))
                fragment.isStarred = false
                return
            }
            23 -> {
                val response = o1 as JSONObject
                val fragment = second as SchoolBusFragment
                val result = fragment.apiHelper.parseResponse(response)
                try {
                    // If parsing fails, first keeps its previous array, which is empty at first,
                    // so the list task still runs.
                    first = result.getJSONArray("Result")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                (first as JSONArray).length()
                MyApplication.logTag
                fragment.swipeRefresh.setRefreshing(false)
                ListTask(this, 11).execute()
                return
            }
            24 -> {
                val response = o1 as JSONObject
                val payment = second as TngPaymentFragment
                val result = payment.apiHelper.parseResponse(response)
                result.toString()
                MyApplication.logTag
                try {
                    if (result.get("ErrorCode") is String) {
                        TngPaymentFragment.showError(payment, result.getString("ErrorCode"), false)
                    } else {
                        // Unlike kind 8, this branch does not store uniqueCode on the fragment. It
                        // hides the loading view before payment starts.
                        val methodResult = result.getJSONObject("MethodResult")
                        val errorCode = methodResult.getString("errorCode")
                        if (!errorCode.isEmpty()) {
                            payment.showMessage(payment.hostContext.getString(R.string.payment_other_error_code, errorCode))
                        } else {
                            if (methodResult.has("need_refresh")) {
                                needRefresh = methodResult.getBoolean("need_refresh")
                            }
                            val key = "need_refresh" + payment.account.id + "_" + payment.account.code
                            payment.preferences.edit().putBoolean(key, needRefresh).commit()
                            if (needRefresh) {
                                payment.refreshCode = methodResult.getString("uniqueCode")
                            }
                            payment.loadingView.visibility = View.GONE
                            payment.startPayment(first as String, methodResult)
                        }
                    }
                } catch (e: JSONException) {
                    payment.showMessage(payment.hostContext.getString(R.string.payment_not_success))
                    e.printStackTrace()
                }
                return
            }
            26 -> {
                val response = o1 as JSONObject
                val fragment = second as TemperatureFragment
                // The button and progress dialog are reset before parsing, so a parse failure does
                // not leave the screen locked.
                fragment.submitButton.setEnabled(true)
                fragment.progressDialog.hide(false, false)
                val result = fragment.apiHelper.parseResponse(response)
                response.toString()
                MyApplication.logTag
                try {
                    val returnResult = result.getString("ReturnResult")
                    val temperatureSuccess = result.getJSONObject("Result").getBoolean("Result")
                    val dialog = ResultDialog()
                    val bundle = Bundle()
                    bundle.putString("ReturnResult", returnResult)
                    bundle.putBoolean("isTemperatureResult", true)
                    // The RAT result from first is added only when both RAT and temperature are
                    // enabled.
                    if (fragment.ratEnabled && fragment.temperatureEnabled) {
                        bundle.putBoolean("existRATNTemperature", true)
                        bundle.putBoolean("isRATSuccess", first as Boolean)
                    }
                    bundle.putBoolean("isTemperatureSuccess", temperatureSuccess)
                    dialog.arguments = bundle
                    dialog.listener = DialogCallback(this, 27)
                    dialog.show(fragment.activity!!.supportFragmentManager, null)
                } catch (e: JSONException) {
                    ResultDialog().show(fragment.activity!!.supportFragmentManager, null)
                    e.printStackTrace()
                }
                return
            }
            else -> {
                val response = o1 as JSONObject
                val receiver = second as ResponseReceiver
                ResponseTask(receiver, response, first as RequestInfo).execute()
                return
            }
        }
    }

    override fun tail(node: HtmlNode, depth: Int) {
        if (node is HtmlElement) {
            val cleaner = second as HtmlCleaner
            val normalName = node.tag.normalName
            if (((cleaner.tagRules as TagRules).tags as HashSet<Any?>).contains(TextNormalizer.normalize(normalName))) {
                // This must use the same allowed-tag test as head, or first drifts away from the
                // element that head descended into.
                first = (first as HtmlElement).parentNode as HtmlElement
            }
        }
    }

    fun showRecordEntered() {
        val view = first as View
        (view as Button).setText(R.string.hkusph_record_entered)
        // The button stays visible but disabled, so the entry cannot be submitted again.
        view.setBackgroundResource(0)
        view.visibility = View.VISIBLE
        view.isEnabled = false
        val state = second as LeaveRequestState
        val context = (state.owner.fragment as LeaveFragment).hostContext
        Toast.makeText(context, context.getString(R.string.hkusph_record_already_submitted), Toast.LENGTH_LONG).show()
        RecordTask(this, 4).execute()
        state.pendingCount--
    }

    fun showLeaveDialog() {
        val state = second as LeaveRequestState
        val message = state.owner.findPushMessage(state.pushMessageId)
        val newFrag = LeaveApplyDialog()
        val args = Bundle()
        args.putString("LeaveDateString", state.leaveDate)
        val owner = state.owner
        args.putInt("AppStudentID", (owner.fragment as LeaveFragment).appStudentId)
        args.putInt("AppAccountID", (owner.fragment as LeaveFragment).appAccountId)
        // -1 and fromPushMessage=true mark a new leave request opened from a push message, not an
        // existing leave.
        args.putInt("EClassLeaveID", -1)
        args.putBoolean("fromAgreement", false)
        args.putBoolean("fromPushMessage", true)
        args.putInt("PushNotificationID", message.notificationId)
        newFrag.arguments = args
        newFrag.listener = DelegateCallback(this, 16)
        newFrag.show((owner.fragment as LeaveFragment).parentFragmentManager, null)
        state.pendingCount--
    }

    fun onFontResult(result: FontResult) {
        val resultCode = result.resultCode
        val executor = second as HandlerExecutor
        val callback = first as FontCallback
        // Result code 0 delivers the typeface. Any other code is passed to the failure task. Both
        // run through the executor in second.
        if (resultCode == 0) {
            executor.execute(ResultTask(13, callback, result.typeface, false))
        } else {
            executor.execute(FailureTask(resultCode, 0, callback))
        }
    }

    override fun onError(error: VolleyError) {
        error.toString()
        MyApplication.logTag
        val handler = second as LoginHandler
        // The login handler gets a fixed result code together with this record's key.
        handler.handleResult(handler.activity as LoginActivity, (first as LoginRecord).key, 3)
    }

    @Synchronized
    fun openDatabase(): SQLiteDatabase {
        // Only the first open creates the writable database; later calls reuse it. This requires
        // initializeInstance to have set the counter and helper.
        if ((first as AtomicInteger).incrementAndGet() == 1) {
            second = helper!!.writableDatabase
            System.currentTimeMillis()
            MyApplication.logTag
        }
        return second as SQLiteDatabase
    }

    // Retries the request until it succeeds or its retry policy gives up.
    @Throws(VolleyError::class)
    fun performRequest(request: HttpRequest): NetworkResult {
        // All durations are measured from this start, so they include time spent on retries.
        val requestStart = SystemClock.elapsedRealtime()
        while (true) {
            Collections.emptyList<Any>()
            // Cleared on each attempt so a failure cannot pick up an earlier attempt's response.
            var response: ResponseBuffer? = null
            var responseContents: ByteArray? = null
            try {
                val entry = request.cacheEntry
                val headers: Map<String, String>
                // With a cached entry, the request is made conditional so the server can answer
                // 304 instead of sending the body again.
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
                        // HTTP dates need English day and month names in GMT, e.g. "Sun, 06 Nov
                        // 1994 08:49:37 GMT", whatever the device locale.
                        val format: DateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
                        format.timeZone = TimeZone.getTimeZone("GMT")
                        conditionalHeaders["If-Modified-Since"] = format.format(Date(lastModified))
                    }
                    headers = conditionalHeaders
                }
                val httpResponse = (first as HttpStack).executeRequest(request, headers)
                response = httpResponse
                val statusCode = httpResponse.statusCode
                val responseHeaders = Collections.unmodifiableList(httpResponse.headers)
                // 304 returns at once and reads no body; the cached entry is used instead.
                if (statusCode == 304) {
                    return NetworkUtils.notModifiedResponse(
                        request,
                        SystemClock.elapsedRealtime() - requestStart,
                        responseHeaders
                    )
                }
                val content = httpResponse.content as InputStream?
                responseContents = if (content != null) {
                    NetworkUtils.readFully(content, httpResponse.contentLength, second as ResponseBuffer)
                } else {
                    ByteArray(0)
                }
                val requestLifetime = SystemClock.elapsedRealtime() - requestStart
                // Responses are logged when debug logging is on or when they took more than 3
                // seconds.
                if (NetLog.debug || requestLifetime > 3000L) {
                    NetLog.log(
                        "HTTP response for request=<%s> [lifetime=%d], [size=%s], [rc=%d], [retryCount=%s]",
                        request,
                        requestLifetime,
                        responseContents?.size ?: "null",
                        statusCode,
                        request.retryPolicy.retryCount
                    )
                }
                // A status outside 200 to 299 is thrown as an IOException, so it goes through the
                // same error mapping as a network failure.
                if (statusCode < 200 || statusCode > 299) {
                    throw IOException()
                }
                return NetworkResult(
                    statusCode,
                    responseContents,
                    false,
                    SystemClock.elapsedRealtime() - requestStart,
                    responseHeaders
                )
            } catch (e: IOException) {
                val retry: s0_2
                if (e is SocketTimeoutException) {
                    retry = s0_2(16, "socket", TimeoutError(), false)
                } else {
                    val url = request.url
                    // A bad URL fails straight away as a RuntimeException and is never retried.
                    if (e is MalformedURLException) {
                        throw RuntimeException("Bad URL $url", e)
                    }
                    // No response means the connection itself failed, and that is not retried.
                    val failedResponse = response ?: throw NoConnectionError(e)
                    val statusCode = failedResponse.statusCode
                    NetLog.log("Unexpected response code %d for %s", statusCode, url)
                    val contents = responseContents
                    if (contents != null) {
                        val failedHeaders = Collections.unmodifiableList(failedResponse.headers)
                        val networkResult = NetworkResult(
                            statusCode,
                            contents,
                            false,
                            SystemClock.elapsedRealtime() - requestStart,
                            failedHeaders
                        )
                        // Only 401 and 403 are retried, as auth failures. Other 4xx codes throw
                        // ClientError and everything else throws ServerError, neither retried. A
                        // response with no body read is retried as a network error.
                        if (statusCode != 401 && statusCode != 403) {
                            if (statusCode >= 400 && statusCode <= 499) {
                                throw ClientError(networkResult)
                            }
                            throw ServerError(networkResult)
                        }
                        retry = s0_2(16, "auth", AuthFailureError(networkResult), false)
                    } else {
                        retry = s0_2(16, "network", NetworkError(), false)
                    }
                }
                val marker = retry.b as String
                val policy = request.retryPolicy
                val timeout = policy.currentTimeout
                try {
                    val retryError = retry.c as VolleyError
                    val attempt = ++policy.retryCount
                    // The timeout grows by its own value times the multiplier: 2500 ms with
                    // multiplier 1.0 becomes 5000 ms. The result is truncated to an int.
                    policy.currentTimeout = (timeout * policy.backoffMultiplier).toInt() + timeout
                    // Once the attempt count passes maxRetries, the error is thrown, marked as a
                    // give-up and rethrown to the caller.
                    if (attempt > policy.maxRetries) {
                        throw retryError
                    }
                } catch (giveUp: VolleyError) {
                    request.addMarker("$marker-timeout-giveup [timeout=$timeout]")
                    throw giveUp
                }
                request.addMarker("$marker-retry [timeout=$timeout]")
            }
        }
    }

    companion object {

        @JvmField
        var instance: TaskHolder? = null

        @JvmField
        var helper: EClassDatabaseHelper? = null

        @JvmField
        var lazyInstance: TaskHolder? = null

        @JvmStatic
        @Synchronized
        fun initializeInstance2(_helper: EClassDatabaseHelper?) {
            // Only the first call takes effect, and a helper passed later is ignored.
            if (instance == null) {
                instance = TaskHolder(0, false)
                instance!!.first = AtomicInteger()
                helper = _helper
            }
        }

        @JvmStatic
        @Synchronized
        fun getInstance(): TaskHolder {
            // Throws until initializeInstance has run.
            return instance ?: throw IllegalStateException(
                TaskHolder::class.java.simpleName +
                        " is not initialized, call initializeInstance(..) method first."
            )
        }

        @JvmStatic
        val lInstance: TaskHolder?
            get() {
                // Created on first access with kind 20 and an empty second.
                if (lazyInstance == null) {
                    lazyInstance = TaskHolder(20, false)
                    lazyInstance!!.second = null
                }
                return lazyInstance
            }
    }
}
