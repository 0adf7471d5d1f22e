/*
 * Implements many unrelated single-method callbacks in one class, and the kind value fixed at
 * construction picks the behaviour wherever a method branches on it: media sources, device
 * identifier lookup, Volley error handling, and a text-to-codeword encoder. On the encoder path,
 * encode turns characters into small code values through encodeChar and collects them in threes.
 * At the end of input or on a mode change, it hands the buffer to finishEncoding, which packs each
 * triplet into two codewords through encodeTriplet. The companion converts between JSON strings
 * and string maps and maps integers to DownloadPriority. Several interface methods return fixed
 * values or do nothing.
 */
package app.net

import maps.MapConversions
import engine.ResourceHolder
import modelloader.ModelSource
import modelloader.ModelSourceFactory
import modelloader.ModelSourceRegistry
import modelloader.StreamModelSource
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.android.volley.VolleyError
import com.ralravik.eclass.includes.MyApplication
import com.facebook.soloader.SoLoader
import com.google.android.gms.internal.measurement.OutlinedHelpers
import deviceid.DeviceIdSupplier
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.LinkedHashMap
import java.util.Objects
import org.json.JSONObject

/**
 * kind is read only by onErrorResponse, getDeviceOaid, setExtractorSource and setRetrieverSource;
 * every other method ignores it.
 */
open class ProviderAdapter(val kind: Int) :
    diskcache.DiskCacheStore,
    ModelSourceFactory,
    filters.ValueFilter,
    com.android.volley.Response.ErrorListener,
    nativeload.LibraryLoader,
    DeviceIdSupplier,
    media.MediaInitializer,
    symbology.SymbolEncoder,
    downloads.DownloadCallback,
    flags.FlagSource,
    load.ResultEncoder,
    sources.SourceHandler,
    lifecycle.LifecycleSource {

    /**
     * The context argument is unused; kind is set to 4, which each kind-switching method handles
     * in its else branch.
     */
    constructor(context: Context?) : this(4)

    companion object {
        // Packs the first three values of the buffer into two codewords.
        @JvmStatic
        fun encodeTriplet(
            state: symbology.EncoderState,
            builder: StringBuilder,
        ) {
            // The builder must hold at least three values, or indexing throws
            // StringIndexOutOfBoundsException.
            val pairValue: Char = builder[1]
            val thirdValue: Char = builder[2]
            val tripleValue: Char = builder[0]
            // The first value is weighted by 1600, the second by 40 and the third by 1, then 1 is
            // added; e.g. 14, 15, 16 give 22400+600+16+1 = 23017, which splits into high 89 and
            // low 233.
            val value: Int = pairValue.code * 40 + tripleValue.code * 1600 + thirdValue.code + 1
            val high: Char = (value / 256).toChar()
            val low: Char = (value % 256).toChar()
            val tripleValue1: String = String(charArrayOf(high, low))
            state.codewords.append(tripleValue1)
            // The three values are consumed so callers can loop while the buffer holds three or
            // more.
            builder.delete(0, 3)
        }

        // Sets bit 64 whenever bit 2 is set and leaves all other bits as they are; e.g. 3 becomes
        // 67, while 4 stays 4.
        @JvmStatic
        fun addFlagBit(i: Int): Int {
            var i = i
            if ((i and 2) != 0) {
                i = i or 64
            }
            return i
        }

        // Expects a JSON object string, and malformed input throws JSONException; every value is
        // read with getString and kept in the order keys() yields.
        @JvmStatic
        fun jsonToExtras(jsonString: String): downloads.ExtraData {
            val map = LinkedHashMap<String, String>()
            val obj = JSONObject(jsonString)
            val keys = obj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = obj.getString(key)
                map.put(key, value)
            }
            return downloads.ExtraData(map)
        }

        @JvmStatic
        fun extrasToJson(extras: downloads.ExtraData): String {
            // An empty map returns "{}" without building a JSONObject.
            if (extras.map.isEmpty()) return "{}"
            val obj = JSONObject()
            for ((key, value) in MapConversions.toMap(extras.map)) {
                // Keys are cast to String, so a non-string key from the converted map throws
                // ClassCastException.
                obj.put(key as String, value)
            }
            return obj.toString()
        }

        // Same parsing as jsonToExtras, but the bare map is returned.
        @JvmStatic
        fun jsonToMap(jsonString: String): LinkedHashMap<String, String> {
            val map = LinkedHashMap<String, String>()
            val obj = JSONObject(jsonString)
            val keys = obj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = obj.getString(key)
                map[key] = value
            }
            return map
        }

        @JvmStatic
        fun headersToJson(headerMap: Map<String, String>): String {
            if (headerMap.isEmpty()) return "{}"
            val obj = JSONObject()
            for ((key, value) in headerMap) {
                obj.put(key, value)
            }
            return obj.toString()
        }

        // -1 gives LOW, 1 gives HIGH, and every other value, such as 0 or 7, gives NORMAL.
        @JvmStatic
        fun priorityFromInt(i: Int): DownloadPriority = when (i) {
            -1 -> DownloadPriority.LOW
            1 -> DownloadPriority.HIGH
            else -> DownloadPriority.NORMAL
        }
    }

    /**
     * Wraps the registry's loader from UrlModel to InputStream in a StreamModelSource with the
     * argument 1.
     */
    override fun createFetcherFactory(registry: ModelSourceRegistry): ModelSource = StreamModelSource(
        registry.build(modelloader.UrlModel::class.java, InputStream::class.java),
        1,
    )

    /**
     * True for any String and for null, and false for every other object.
     */
    override fun accepts(o: Any?): Boolean? = o is String || o == null

    /**
     * The kinds 20, 21, 7, 8, 9 and the rest differ only in whether the error's string form is
     * computed.
     */
    override fun onErrorResponse(e: VolleyError) {
        when (kind) {
            20 -> {
            }
            21 -> {
                MyApplication.logTag
            }
            7 -> {
                e.toString()
                MyApplication.logTag
            }
            8 -> {
                e.toString()
                MyApplication.logTag
            }
            9 -> {
                e.toString()
                MyApplication.logTag
            }
            else -> {
                Objects.toString(e)
                MyApplication.logTag
            }
        }
    }

    override fun clear() {}

    override fun removeListener(listener: lifecycle.LifecycleCallback) {}

    /**
     * Kind 27 reads through a cached OpenIdEntry and a content provider query, and every other
     * kind uses the IdentifierHelper singleton; both branches return null for a null context.
     */
    override fun getDeviceOaid(context: Context?): String? {
        var result: String? = null
        when (kind) {
            27 -> {
                if (context == null) return null
                val miui = try {
                    // ActivityThread.currentApplication is looked up by reflection once and the
                    // Method is cached in AppContextAccessor so later calls skip the lookup; any
                    // failure gives a null application, and the result then stays null.
                    if (appcontext.AppContextAccessor.currentApplicationMethod == null) {
                        val method = Class.forName("android.app.ActivityThread")
                            .getMethod("currentApplication")
                        appcontext.AppContextAccessor.currentApplicationMethod = method
                        method.isAccessible = true
                    }
                    appcontext.AppContextAccessor.currentApplicationMethod!!.invoke(null) as? Context
                } catch (e: Exception) {
                    e.toString()
                    null
                }
                if (miui != null && openid.OpenIdHelper.getInstance().isSupported(miui, false)) {
                    val helper = openid.OpenIdHelper.getInstance()
                    val applicationContext = context.applicationContext
                    val entry: openid.OpenIdEntry = helper.cache as openid.OpenIdEntry
                    // A cached value is reused until its expiresAt time in milliseconds has
                    // passed.
                    if (entry.expiresAt > System.currentTimeMillis()) {
                        result = entry.value
                    } else if (helper.isSupported(applicationContext, true)) {
                        val parse = Uri.parse("content://com.meizu.flyme.openidsdk/")
                        var cursor: Cursor? = null
                        try {
                            // entry.queryKey is passed as the only selection argument, and a null
                            // cursor leaves result null.
                            cursor = applicationContext.getContentResolver()
                                .query(parse, null as Array<kotlin.String?>?, null as kotlin.String?, arrayOf(entry.queryKey as String), null as kotlin.String?)
                            if (cursor == null) {
                                if (helper.isSupported(applicationContext, false)) {
                                    "forceQuery isSupported : " + helper.isSupported(applicationContext, true)
                                }
                            } else {
                                // The parsed value and its expiry are written back into the shared
                                // entry, so calls before that expiry return it without a query.
                                val queryResult: openid.OpenIdResult = openid.OpenIdHelper.parseCursor(cursor)
                                val openID = queryResult.value as String
                                result = openID
                                entry.value = openID
                                entry.expiresAt = queryResult.expiresAt
                                // A code other than 1000 still returns the parsed value but resets
                                // the helper's support state.
                                if (queryResult.code != 1000) {
                                    helper.resetSupport(applicationContext)
                                    if (!helper.isSupported(applicationContext, false)) {
                                        "not support, forceQuery isSupported: " + helper.isSupported(applicationContext, true)
                                    }
                                }
                            }
                        } catch (e2: Exception) {
                            // Query and parse failures are caught, and result keeps whatever it
                            // held before the failure.
                            val message = e2.message
                        } finally {
                            // The cursor is closed on every path, including after an exception.
                            cursor?.close()
                        }
                    }
                }
            }
            else -> {
                if (context == null) return null
                run {
                    vivoid.IdentifierHelper.getInstance(context)
                    if (vivoid.IdentifierHelper.supported) {
                        vivoid.IdentifierHelper.getInstance(context)
                        if (vivoid.IdentifierHelper.supported) {
                            // A cached oaid is returned directly; otherwise queryId(0) is called
                            // and the helper's oaid is read again afterwards.
                            var oaid: String? = vivoid.IdentifierHelper.oaid
                            if (oaid == null) {
                                vivoid.IdentifierHelper.queryId(0)
                                // The change observer is registered only while oaidObserver is
                                // null, so repeated calls don't stack observers on the provider
                                // URI.
                                if (vivoid.IdentifierHelper.oaidObserver == null) {
                                    val context2 = vivoid.IdentifierHelper.context
                                    val executor = vivoid.IdentifierHelper.instance
                                    val observer = vivoid.IdentifierObserver(null)
                                    observer.helper = executor
                                    observer.idType = 0
                                    vivoid.IdentifierHelper.oaidObserver = observer
                                    val contentResolver = context2.getContentResolver()
                                    val parse = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID")
                                    contentResolver.registerContentObserver(parse, true, vivoid.IdentifierHelper.oaidObserver)
                                }
                                oaid = vivoid.IdentifierHelper.oaid
                            }
                            result = oaid
                        }
                    }
                }
            }
        }
        return result
    }

    private fun logVolleyError(e: VolleyError) {
    }

    override fun getEncodeStrategy(options: load.LoadOptions): Int = 1

    override fun getFile(key: load.CacheKey): File? = null

    /**
     * onStart is called at once and no reference to the listener is kept, so removeListener has
     * nothing to undo.
     */
    override fun addListener(listener: lifecycle.LifecycleCallback) {
        listener.onStart()
    }

    /**
     * o must be a ResourceHolder around a GifImage whose frame loader is a FrameLoader, or the
     * casts throw ClassCastException; only an IOException from the write turns into false.
     */
    override fun saveToFile(o: Any?, file: File, options: load.LoadOptions): Boolean {
        val byteBuffer = (o as ResourceHolder).get() as gif.GifImage
        var result = true
        return try {
            // asReadOnlyBuffer gives its own position and limit, so writing the file does not move
            // the decoder's buffer.
            val byteBuffer2 = (byteBuffer.state.frameLoader as gif.FrameLoader).decoder.data.asReadOnlyBuffer()
            buffers.ByteBufferFiles.writeToFile(byteBuffer2, file)
            result
        } catch (e: IOException) {
            false
        }
    }

    override fun teardown() {}

    override fun loadNativeLibrary(s: String): Boolean {
        // SoLoader's own loader: before SoLoader.init() off Android the name goes straight to
        // System.loadLibrary; after it, a failed link is retried after each successful recovery.
        return SoLoader.loadLibrary(s)
    }

    @Throws(IOException::class)
    override fun setExtractorSource(extractor: MediaExtractor, o: Any?) {
        // Kind 13 expects an AssetFileDescriptor and passes its offset and length so only that
        // range is read; every other kind expects a ParcelFileDescriptor and reads the whole
        // descriptor.
        when (kind) {
            13 -> {
                val afd = o as AssetFileDescriptor
                extractor.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            }
            else -> {
                extractor.setDataSource((o as ParcelFileDescriptor).fileDescriptor)
            }
        }
    }

    override fun shouldSkip(): Boolean = false

    /**
     * Same type rules as setExtractorSource, applied to a MediaMetadataRetriever.
     */
    override fun setRetrieverSource(retriever: MediaMetadataRetriever, o: Any?) {
        when (kind) {
            13 -> {
                val afd = o as AssetFileDescriptor
                retriever.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            }
            else -> {
                retriever.setDataSource((o as ParcelFileDescriptor).fileDescriptor)
            }
        }
    }

    override fun put(key: load.CacheKey, writer: storage.DataWriter) {
        // no-op
    }

    /**
     * Reads characters from state.pos onward and encodes each into buffer until input ends or the
     * lookahead picks another mode; every path then ends in finishEncoding.
     */
    override fun encode(state: symbology.EncoderState) {
        val buffer = StringBuilder()
        outer@ while (state.hasMoreChars()) {
            val currentChar = state.currentChar()
            state.pos++
            var i = encodeChar(currentChar, buffer)
            // Each full group of three buffered values becomes two codewords; e.g. 7 codewords
            // plus 8 buffered values count as 7 + 2*2 = 11.
            val codewordCount = state.codewords.length + ((buffer.length / 3) shl 1)
            state.updateSymbol(codewordCount)
            // i2 is how many data codewords the chosen symbol can still take after that count.
            val i2 = state.symbol.dataCapacity - codewordCount
            if (!state.hasMoreChars()) {
                val tempBuffer = StringBuilder()
                // With two leftover values and room other than exactly 2, the last character's
                // values are removed and pos steps back so it is left for later; clearing symbol
                // makes the next updateSymbol choose again.
                if (buffer.length % 3 == 2 && (i2 < 2 || i2 > 2)) {
                    val length = buffer.length
                    buffer.delete(length - i, length)
                    state.pos--
                    i = encodeChar(state.currentChar(), tempBuffer)
                    state.symbol = null
                }
                // While one value is left over, characters keep being backed out when i is 3 or
                // less and the room is not 1, or whenever i exceeds 3; each pass recomputes i by
                // encoding the character now at pos into a scratch buffer.
                while (buffer.length % 3 == 1 && (i <= 3 && i2 != 1 || i > 3)) {
                    val length = buffer.length
                    buffer.delete(length - i, length)
                    state.pos--
                    i = encodeChar(state.currentChar(), tempBuffer)
                    state.symbol = null
                }
                break@outer
            }
            // The mode check runs only on triplet boundaries, so no partial triplet is left
            // behind.
            if (buffer.length % 3 != 0) {
                continue@outer
            }
            val position = state.pos
            val groupSize = getGroupSize()
            // getGroupSize is passed to nextMode and compared with its result; any difference sets
            // newMode to 0 and ends the loop.
            if (lookahead.ModeLookahead.nextMode(state.message, position, groupSize) != getGroupSize()) {
                state.newMode = 0
                break@outer
            }
        }
        finishEncoding(state, buffer)
    }

    /**
     * Updates the symbol for the current count, then packs the buffer and decides whether 254
     * follows, based on the leftover count (length mod 3) and the room left.
     */
    open fun finishEncoding(state: symbology.EncoderState, builder: StringBuilder) {
        state.updateSymbol(((builder.length / 3) shl 1) + state.codewords.length)
        val remainingCharacters = state.symbol.dataCapacity - (((builder.length / 3) shl 1) + state.codewords.length)
        // Two leftover values are completed with a 0; e.g. 14, 15 becomes 14, 15, 0 and packs to
        // 1600*14+40*15+0+1 = 23001, high 89, low 217.
        if ((builder.length % 3) == 2) {
            builder.append(0.toChar())
            while (builder.length >= 3) {
                encodeTriplet(state, builder)
            }
            if (state.hasMoreChars()) {
                state.writeCodeword(254.toChar())
            }
        } else if (remainingCharacters == 1 && builder.length % 3 == 1) {
            while (builder.length >= 3) {
                encodeTriplet(state, builder)
            }
            if (state.hasMoreChars()) {
                state.writeCodeword(254.toChar())
            }
            state.pos--
        } else {
            // Any other combination must have no leftover, or check throws IllegalStateException.
            check(builder.length % 3 == 0) {
                "Unexpected case. Please report!"
            }
            while (builder.length >= 3) {
                encodeTriplet(state, builder)
            }
            // 254 is written only if room remains or input continues, so a full symbol at the end
            // of input gets none.
            if (remainingCharacters > 0 || state.hasMoreChars()) {
                state.writeCodeword(254.toChar())
            }
        }
        // Every path resets newMode to 0.
        state.newMode = 0
    }

    /**
     * Open so a subclass can supply another value for the lookahead comparison in encode.
     */
    open fun getGroupSize(): Int {
        return 1
    }

    // Appends the code values for one character and returns how many were appended.
    open fun encodeChar(c: Char, sb: StringBuilder): Int = when {
        // Space maps to 3, digits to 4..13 and A..Z to 14..39, each as one value; e.g. '7' gives
        // 11 and 'A' gives 14.
        c == ' ' -> {
            sb.append('\u0003')
            1
        }
        c in '0'..'9' -> {
            sb.append((c.code - 48 + 4).toChar())
            1
        }
        c in 'A'..'Z' -> {
            sb.append((c.code - 65 + 14).toChar())
            1
        }
        // Other ASCII takes two values, a set marker 0, 1 or 2 followed by an offset; e.g. '!'
        // gives 1, 0 and ':' gives 1, 15, while control codes keep their own code as the second
        // value.
        c.code in 0..31 -> {
            sb.append('\u0000')
            sb.append(c)
            2
        }
        c.code in 33..47 -> {
            sb.append('\u0001')
            sb.append((c.code - 33).toChar())
            2
        }
        c.code in 58..64 -> {
            sb.append('\u0001')
            sb.append((c.code - 58 + 15).toChar())
            2
        }
        c.code in 91..95 -> {
            sb.append('\u0001')
            sb.append((c.code - 91 + 22).toChar())
            2
        }
        c.code in 96..127 -> {
            sb.append('\u0002')
            sb.append((c.code - 96).toChar())
            2
        }
        c.code < 128 -> {
            throw IllegalArgumentException(OutlinedHelpers.withChar("Illegal character: ", c))
        }
        else -> {
            // Codes from 128 up append 1, 30, then the encoding of the code minus 128, and return
            // that count plus 2; e.g. code 233 becomes 1, 30, 2, 9 and returns 4, and a code of
            // 256 or more recurses again.
            sb.append("\u0001\u001e")
            val i = c.code - 128
            encodeChar(i.toChar(), sb) + 2
        }
    }

}
