/*
 * Stateless helpers for the reader, grouped by task: bit-level skipping over a ParsableBitArray,
 * HTTP header inspection, URL, file and stream utilities, JSON conversion and highlight parsing.
 * Several methods build on each other: readEscapedValue supplies counts to skipLayoutInfo, and
 * getHeaderValue feeds getContentLength, which feeds isChunkedResponse, which getSupportedModes
 * uses to decide on parallel downloads. Apart from the two volatile fields, the only shared state
 * touched is WatchdogTimeout's static linked list, which take reads and unlinks while the caller
 * holds that class's monitor.
 */
package app.reader.util

import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import app.dispatch4.JsonModelParser
import app.dispatch4.JsonModelWriter
import app.net.ProviderAdapter
import com.ralravik.eclass.includes.MyApplication
import com.google.common.math.IntMath
import androidx.media3.common.util.ParsableBitArray
import download.DownloadClient
import download.DownloadMode
import download.DownloadRequest
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.core.scope.Scope
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.RandomAccessFile
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit
import java.util.logging.Logger
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.reflect.KClass
import org.json.JSONArray
import org.json.JSONObject
import reader.epub.SyncStatus
import reader.highlight.EpubHighlight
import reader.highlight.HighlightColor
import reader.highlight.HighlightContent
import reader.highlight.HighlightStyle
import okhttp3.internal.concurrent.Task
import okhttp3.internal.concurrent.TaskQueue
import timeout.WatchdogTimeout
import types.TypeChecks
import androidx.media3.common.util.Assertions
import viewmodel.ScopedViewModelFactory

/**
 * Holds Static Functions which has no logic Dependencies
 * */
object ReaderHelpers {


    @Volatile
    @JvmField
    var sharedLabel: String? = null
    @Volatile
    @JvmField
    var sharedText: String? = null

    /**
     * Reads a value stored in up to three fields of growing width; a field that is
     * all ones escapes into the next one. Returns -1 when not enough bits are left.
     */
    @JvmStatic
    fun readEscapedValue(reader: ParsableBitArray, bits1: Int, bits2: Int, bits3: Int): Int {
        // Widths above 31 would overflow the shift into the sign bit of an Int.
        Assertions.checkArgument(Math.max(Math.max(bits1, bits2), bits3) <= 31)
        val maxValue1 = (1 shl bits1) - 1
        val maxValue2 = (1 shl bits2) - 1
        // The result is discarded; checkedAdd throws ArithmeticException when the largest possible
        // sum (all three fields saturated) cannot fit in an Int.
        IntMath.checkedAdd(IntMath.checkedAdd(maxValue1, maxValue2), 1 shl bits3)
        if (reader.bitsLeft() < bits1) {
            return -1
        }
        var value = reader.readBits(bits1)
        // With widths 5, 8 and 16, reading 31 and then 255 continues into the 16-bit field, so a
        // final 10 gives 31 + 255 + 10 = 296.
        if (value == maxValue1) {
            if (reader.bitsLeft() < bits2) {
                return -1
            }
            val secondValue = reader.readBits(bits2)
            value += secondValue
            if (secondValue == maxValue2) {
                if (reader.bitsLeft() < bits3) {
                    return -1
                }
                value += reader.readBits(bits3)
            }
        }
        return value
    }

    /**
     * Returns the ViewModel already held in the store for this class, creating it through a
     * ScopedViewModelFactory built from the class and the Koin scope only when the store has none.
     */
    @JvmStatic
    fun createViewModel(
        vmClass: KClass<*>,
        viewModelStore: ViewModelStore,
        extras: CreationExtras,
        scope: Scope
    ): ViewModel {
        @Suppress("UNCHECKED_CAST") val containerClass = vmClass.java as Class<ViewModel>

        val factory = ScopedViewModelFactory<ViewModel>(vmClass,scope,null,null)
        return ViewModelProvider(viewModelStore,factory,extras)
            .get(containerClass)
    }

    /**
     * Skips 3 + 8 fixed bits, then two flag bits that decide whether a further 5 and a further 6
     * bits follow; the flags are read before either optional field is skipped.
     */
    @JvmStatic
    fun skipFlagFields(reader: ParsableBitArray) {
        reader.skipBits(3)
        reader.skipBits(8)
        val firstFlag = reader.readBit()
        val secondFlag = reader.readBit()
        if (firstFlag) {
            reader.skipBits(5)
        }
        if (secondFlag) {
            reader.skipBits(6)
        }
    }

    @JvmStatic
    fun skipLayoutInfo(reader: ParsableBitArray) {
        // Type 0 consumes only 6 more bits; types 1 and 2 read an entry count first, and type 3
        // reads nothing beyond these 2 bits.
        val layoutType = reader.readBits(2)
        var angleBits = 6
        if (layoutType == 0) {
            reader.skipBits(6)
            return
        }
        var gainBits = 5
        // If readEscapedValue runs out of bits it returns -1, making count 0 so no entries are
        // skipped.
        val count = readEscapedValue(reader, 5, 8, 16) + 1
        if (layoutType == 1) {
            reader.skipBits(count * 7)
        } else if (layoutType == 2) {
            val fineResolution = reader.readBit()
            // Coarse mode stores gain in 5 bits and angle in 6 bits scaled by 5, so a raw angle of
            // 36 means 180; fine mode uses 7 and 8 bits with scale 1.
            val scale = if (fineResolution) 1 else 5
            if (fineResolution) {
                gainBits = 7
            }
            if (fineResolution) {
                angleBits = 8
            }
            var index = 0
            while (index < count) {
                val angle: Int
                if (reader.readBit()) {
                    reader.skipBits(7)
                    angle = 0
                } else {
                    if (reader.readBits(2) == 3 && reader.readBits(gainBits) * scale != 0) {
                        reader.skipBit()
                    }
                    angle = reader.readBits(angleBits) * scale
                    if (angle != 0 && angle != 180) {
                        reader.skipBit()
                    }
                    reader.skipBit()
                }
                // a set flag here covers the following entry as well
                if (angle != 0 && angle != 180 && reader.readBit()) {
                    index++
                }
                index++
            }
        }
    }

    /**
     * Trims characters up to space, wraps bracketed or braced text in org.json objects before
     * handing it to JsonModelParser, and passes any other text straight through; null or empty
     * input yields null, and malformed brackets make the JSONArray or JSONObject constructor
     * throw.
     */
    @JvmStatic
    fun fromJson(value: String?, type: Type): Any? {
        if (value.isNullOrEmpty()) return null
        val trimmed = value.trim { it <= ' ' }
        val rawObject: Any = when {
            trimmed.startsWith("[") && trimmed.endsWith("]") ->
                JSONArray(trimmed)
            trimmed.startsWith("{") && trimmed.endsWith("}") ->
                JSONObject(trimmed)
            else -> return JsonModelParser.fromJson(trimmed, type)
        }
        return JsonModelParser.fromJson(rawObject, type)
    }

    @JvmStatic
    fun toJson(value: Any?): String? {
        if (value == null) return null
        // The value is first turned into plain Java objects so the result is either a simple
        // value, a collection or a map; simple values come out as a quoted JSON string.
        val result = JsonModelWriter.toJavaObject(value)
        return when {
            TypeChecks.isSimpleType(result.javaClass) -> JSONObject.quote(result.toString())
            Collection::class.java.isAssignableFrom(result.javaClass) -> JSONArray(result as List<*>).toString()
            Map::class.java.isAssignableFrom(result.javaClass) -> JSONObject(result as Map<*, *>).toString()

            else -> throw IllegalArgumentException("Unsupported Class : ${result.javaClass}")
        }
    }

        /**
         * Returns an empty string when there is no application context or the package lookup
         * throws, for example when the package is not installed.
         */
        @JvmStatic
        fun getAppVersionName(packageName:String):String?{
            val context = MyApplication.instance.applicationContext ?:return ""
            return  kotlin.runCatching {
                val pInfo = context.packageManager.getPackageInfo(packageName, 0)
                return@runCatching pInfo.versionName
            }.getOrElse { "" }
        }


    /**
     * With the && binding tighter than ||, the result is true when a content length is known and
     * either the response is 206 or ranges are in bytes, or when a length is known and
     * Transfer-Encoding is not chunked; an unknown length always gives false.
     */
    @JvmStatic
    fun isChunkedResponse(statusCode:Int,headers: Map<String, List<String>>):Boolean{
        val acceptRanges = getHeaderValue(headers, "Accept-Ranges", "accept-ranges", "AcceptRanges")
        val transferEncoding = getHeaderValue(headers, "Transfer-Encoding", "transfer-encoding", "TransferEncoding")
        val contentLength = getContentLength(headers)

        val partialContentResponse = statusCode == HttpURLConnection.HTTP_PARTIAL || acceptRanges == "bytes"
        return ((contentLength > -1L && partialContentResponse)
            || (contentLength > -1L)
            && (transferEncoding?.lowercase() != "chunked"))
    }

    @JvmStatic
    fun logFormatted(logger: Logger,entry:Task,event:TaskQueue,action:String) {
        // The action is left-aligned and padded to 22 characters so task names line up in the log.
        logger.fine("$event ${String.format("%-22s", action)}: ${entry.name}")
    }

    // The caller must hold the lock on WatchdogTimeout's class while waiting.
    @JvmStatic
    fun take(): WatchdogTimeout? {
        // head is a sentinel node whose next is the earliest pending timeout.
        val result = WatchdogTimeout.head!!.next
        if (result == null) {
            val waitStartNanos = System.nanoTime()
            (WatchdogTimeout::class.java as java.lang.Object).wait(WatchdogTimeout.IDLE_TIMEOUT_MILLIS)
            // Returning head itself tells the caller the queue stayed empty for the whole idle
            // period; null means it was woken early and should loop.
            return if (WatchdogTimeout.head!!.next == null && System.nanoTime() - waitStartNanos >= WatchdogTimeout.IDLE_TIMEOUT_NANOS) {
                WatchdogTimeout.head
            } else {
                null
            }
        }

        val waitNanos = result.timeoutAt - System.nanoTime()
        if (waitNanos > 0L) {
            // Object.wait takes millis plus leftover nanos, so 2,500,000 ns becomes 2 ms and
            // 500,000 ns.
            val waitMillis = waitNanos / 1000000L
            (WatchdogTimeout::class.java as java.lang.Object).wait(waitMillis, (waitNanos - 1000000L * waitMillis).toInt())
            // After waiting, the head may have changed, so the caller must call again rather than
            // use this node.
            return null
        }

        // Only reached once the first node is due: it is unlinked and its next cleared so it
        // leaves the queue.
        WatchdogTimeout.head!!.next = result.next
        result.next = null
        return result
    }

    @JvmStatic
    fun estimateRemainingMillis(current: Long,total:Long,speed:Long):Long{
        // Any non-positive input means the estimate is unknown and -1 is returned.
        if(total < 1 || current < 1 || speed < 1)return -1L

        val bytesToDownload = (total - current).toDouble()
        val bytesPerSec = speed
        // Seconds are rounded up, so 7,500 bytes left at 3,000 bytes per second gives ceil(2.5) =
        // 3, returned as 3,000 ms.
        val etaSec = ceil(bytesToDownload / bytesPerSec)
        return abs(etaSec).toLong() * 1000
    }

    /**
     * Each line is appended with a trailing newline, so non-empty output always ends in one; any
     * exception while reading leaves the result null.
     */
    @JvmStatic
    fun InputStream?.readStreamAsString(): String? {
        if (this == null) return null
        var line: String? = null;
        var reader: BufferedReader? = null
        val parentBuffer = StringBuilder()
        try {
            reader = BufferedReader(InputStreamReader(this))
            var sResponse: String? = null
            while (reader.readLine()?.also { sResponse = it } != null) {
                parentBuffer.append(sResponse).append('\n')
            }
            line = parentBuffer.toString();
        } catch (whatever: Exception) {
        }
        return line
    }
    /**
     * Copies until read returns -1; neither stream is closed here.
     */
    @JvmStatic
    fun InputStream.copyStream(out: OutputStream) {
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var bytesRead = read(buffer)
        while (bytesRead >= 0) {
            out.write(buffer, 0, bytesRead)
            bytesRead = read(buffer)
        }
    }

    /**
     * Throws FileNotFoundException when missing parent directories cannot be made or createNewFile
     * reports the file could not be created.
     */
    @JvmStatic
    fun createFileIfMissing(file: File) {
        if (!file.exists()) {
            if (file.parentFile != null && !file.parentFile.exists() && !file.parentFile.mkdirs() ||
                !file.createNewFile()) {
                throw FileNotFoundException(file.toString() + " file_not_found")
            }
        }
    }


     @JvmStatic
     fun Bundle?.setBundleClassLoader() {
        if(this == null)return;
        val  classLoader = ReaderHelpers::class.java.classLoader
        this.classLoader = classLoader!!;
    }

    /**
     * delta is treated as nanoseconds and rounded half away from zero to µs, ms or s; thresholds
     * at 999,500 move values that would round to 1000 into the next unit, so 1,499,999 becomes "
     * 1 ms".
     */
    @JvmStatic
    fun formatDuration(delta: Long): String {
        val bits = when {
            delta <= -999_500_000 -> "${(delta - 500_000_000) / 1_000_000_000} s "
            delta <= -999_500 -> "${(delta - 500_000) / 1_000_000} ms"
            delta <= 0 -> "${(delta - 500) / 1_000} \u00b5s"
            delta < 999_500 -> "${(delta + 500) / 1_000} \u00b5s"
            delta < 999_500_000 -> "${(delta + 500_000) / 1_000_000} ms"
            else -> "${(delta + 500_000_000) / 1_000_000_000} s "
        }
        // Every branch ends in a two-character unit ("s " keeps the space), and %6s right-aligns
        // the result to a fixed width.
        val result = String.format("%6s", bits);
        return result;
    }

    @JvmStatic
    fun getContentLength(headers: Map<String, List<String>>): Long {
        val contentRange = getHeaderValue(headers, "Content-Range", "content-range", "ContentRange") ?: ""
        // The total after the last '/' in Content-Range wins; a non-numeric total such as "*"
        // gives -1 and falls through to Content-Length.
        var contentLength: Long = contentRange.lastIndexOf("/") // Depending on the server,
            .takeIf { index -> index != -1 && index < contentRange.length } // the header is
            ?.let { index -> contentRange.substring(index + 1).toLongOrNull() } // either
            ?: -1L // "0-1/2"
        // or "0-1/218003110"
        if (contentLength != -1L) {
            return contentLength
        }

        contentLength = getHeaderValue(headers, "content-length", "Content-Length", "ContentLength")?.toLongOrNull() ?: -1L
        return contentLength
    }

    @JvmStatic
    fun getHostFromUrl(url: String): String {
        var start = url.indexOf("//") + 2 // So we don't look for stuff like https://
        var end = url.lastIndexOf(":")

        return url.substring(start, end)
    }

     /**
      * Parses the digits after the last ':' up to the first '/', giving 7000 for the example
      * above; non-digits throw NumberFormatException.
      */
     @JvmStatic
     fun getPortFromUrl(url: String):Int{
        var start = url.lastIndexOf(":") + 1
        var end = url.length
        val unknownString = url.substring(start,end)
        val lastSlashIndex = unknownString.indexOf("/")
        return if(lastSlashIndex == -1){
            unknownString.toInt()
        }else{
            val newEnd = lastSlashIndex;
            unknownString.substring(0,newEnd).toInt()
        }
    }

    /**
     * Exceptions from the host and port helpers are caught and reported as false.
     */
    @JvmStatic
    fun isFetchLocalUrl(url: String):Boolean{
        return try {
            url.startsWith( "fetchlocal://" ) &&
                    getHostFromUrl(url).isNotEmpty() &&
                    getPortFromUrl(url) > -1
        } catch (exception: Exception) {
            false
        }
    }

    /**
     * Missing parent directories are created first, and the file is created only if they exist or
     * mkdirs succeeds; a failed mkdirs returns a File that still does not exist.
     */
    @JvmStatic
    fun getOrCreateFile(filePath: String):File{
        return File(filePath)
            .apply {
                if (!exists()) {
                    if (parentFile != null && !parentFile.exists()) {
                        if (parentFile.mkdirs()) {
                            createNewFile()
                        }
                    } else {
                        createNewFile()
                    }
                }
            }
    }

   @JvmStatic
   fun isLocalUri(path: String): Boolean{
        return path.takeIf { it.isNotEmpty() }
            ?.let { path ->
                (path.startsWith("content://") ||
                        path.startsWith("file://"))
            } ?: false
    }

    @JvmStatic
    fun toUri(path: String): Uri {
        // Anything else is taken as a filesystem path and wrapped as a file URI.
        return if (isLocalUri(path)) {
            Uri.parse(path)
        } else Uri.fromFile(File(path))
    }

    @JvmStatic
    fun getHeaderValue(headers: Map<String, List<String>>, vararg keys: String): String? {
        keys.forEach {
            headers.get(it)?.firstOrNull()?.takeIf { it.isNotBlank() }?.let { value ->
                return value
            }
        }
        return null
    }

    @JvmStatic
    fun readLongFromFile(filePath: String): Long? {
        // getOrCreateFile creates an empty file if none exists, and reading 8 bytes from it then
        // throws EOFException, which becomes null.
        val resumeOffFile = getOrCreateFile(filePath)

        if(resumeOffFile.exists()){
            val raf = RandomAccessFile(resumeOffFile, "r")
            return try {
                // Reads the first eight bytes as a big-endian long.
                raf.readLong()
            } catch (e: Exception) {
                null
            } finally {
                runCatching { raf.close() }
            }
        }
        return null
    }

    @JvmStatic
    fun getOriginFromUrl(url: String): String {
        return try {
            Uri.parse(url).run {
                // Rebuilds the origin from scheme and authority only, dropping path, query and
                // fragment.
                scheme+"://"+authority
            }
        } catch (e: Exception) {
            "https://google.com"
        }
    }

    @JvmStatic
    fun getSupportedModes(
        request: DownloadRequest,
        downloader: DownloadClient
    ): MutableSet<DownloadMode> {
        // Sequential mode is always offered; parallel is added only when the probe response passes
        // isChunkedResponse, and any exception from the probe leaves the sequential-only set.
        val modes = mutableSetOf(DownloadMode.SEQUENTIAL)
        try {
            val response = downloader.execute(
                request,
                ProviderAdapter(19)
            )
            if(response != null){
                val statusCode = response.code
                val responseHeaders = response.headers
                if (isChunkedResponse(statusCode, responseHeaders)) {
                    modes.add(DownloadMode.PARALLEL)
                }
                downloader.disconnect(response)
            }
        } catch (ignored: Exception) {
        }

        return modes
    }

    @JvmStatic
    fun hasElapsed(startTime: Long, nanos: Long, milis: Long): Boolean {
        // nanos is the current time in nanoseconds; with start 0 and nanos 2,000,000,000 the
        // elapsed 2,000 ms meets a milis of 2,000.
        return TimeUnit.NANOSECONDS.toMillis(nanos - startTime) >= milis
    }

    @JvmStatic
    fun parseHighlights(jsonArray: JSONArray): ArrayList<EpubHighlight> {
        val list = ArrayList<EpubHighlight>()
        for (i in 0 until jsonArray.length()) {
            // Required keys read with get* throw JSONException and abort the whole parse;
            // content_before, content_after and note default to empty strings.
            val jsonObject = jsonArray.getJSONObject(i)
            val content = HighlightContent(
                jsonObject.getString("content"),
                jsonObject.optString("content_before", ""),
                jsonObject.optString("content_after", "")
            )
            var date = 0L
            if (jsonObject.has("date")) {
                // date stays 0 when the key is absent or cannot be read as a long.
                date = jsonObject.optLong("date", 0L)
            }
            val id = jsonObject.getString("id")
            val bookId = jsonObject.getInt("book_id")
            val userId = jsonObject.getInt("user_id")
            val cfiRange = jsonObject.getString("cfi_range")
            val href = jsonObject.getString("href")
            val style = HighlightStyle.fromValue(jsonObject.getString("type"))
            // Unknown colour values fall back to yellow; parsed highlights all start with
            // SyncStatus.NONE.
            val color = HighlightColor.fromValue(jsonObject.getString("color"))
                ?: HighlightColor.HIGHLIGHT_YELLOW
            val note = jsonObject.optString("note", "")
            list.add(
                EpubHighlight(
                    id, bookId, userId, href, cfiRange, content, style, color, note, date,
                    SyncStatus.NONE
                )
            )
        }
        return list
    }

    @JvmStatic
    fun InputStream.readAllBytes(): ByteArray {
        // The buffer starts at the larger of the default buffer size and available(), and grows as
        // copyStream writes into it.
        return ByteArrayOutputStream(DEFAULT_BUFFER_SIZE.coerceAtLeast(available())).use {
            copyStream(it)
            it.toByteArray()
        }
    }
}
