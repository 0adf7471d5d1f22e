/*
 * Groups stateless helpers: a device identifier lookup with a random fallback, a subscription
 * persist-and-report pair, Parcel and kotlinx.serialization guards, decoding of a versioned binary
 * box stream into TrackSet lists, JSON parsing into Review objects, status bar appearance by API
 * level, and building of padded repeat-count PatternNode trees. Only saveAndSync takes a lock, on
 * the AppUtils object itself. The track decoder returns null as soon as a header, size, count or
 * index is out of range, while the JSON parsers throw JSONException when a required key is
 * missing.
 */
package app.device

import app.statusbar.StatusBarHelper
import app.track.TrackSet
import androidx.media3.common.util.ParsableBitArray as BitReader
import app.logging.ErrorLogger
import app.config.AppConfigHolder
import android.content.Context
import android.os.Build
import android.os.SystemProperties
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.view.Window
import app.epub.ReaderConstants
import app.holder.LoginResponseCallback
import app.measurement.MeasurementTask
import app.payment.strategy.PaymentRequestStrategy
import app.review2.Review
import app.review2.ReviewMeta
import app.service.FetchSettingsManager
import app.text.StringUtils
import app.format.CountRange
import app.format.Literal
import app.format.PatternNode
import app.format.SequenceBuilder
import app.format.ValueSetter
import app.format.Wrapped
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.ceil
import kotlin.math.ln
import org.json.JSONArray
import org.json.JSONObject
import audio.AudioManagerHolder
import androidx.media3.common.util.Util as AndroidVersion
import androidx.media3.common.util.ParsableByteArray as ByteReader
import java.util.Random
import java.util.zip.Inflater

/**
 * Device and application utilities.
 * Contains TrackSet parsing, book parsing, API response parsing,
 * and status bar utilities.
 */
object AppUtils {

    /**
     * Tries two system properties, then a reflectively loaded class, and only if all give an empty
     * result builds a fresh identifier, so the fallback value differs on every call.
     */
    fun getDeviceId(): String {
        val defaultHash = StringUtils.DEFAULT_HASH
        var aliDeviceId = SystemProperties.get("ro.aliyun.clouduuid")
        // TextUtils.isEmpty treats null and "" alike, so an unset property falls through to the
        // next source.
        if (TextUtils.isEmpty(aliDeviceId)) {
            aliDeviceId = SystemProperties.get("ro.sys.aliyun.clouduuid")
        }
        if (TextUtils.isEmpty(aliDeviceId)) {
            aliDeviceId = ""
            try {
                val aliUUIDClass = Class.forName("com.yunos.baseservice.clouduuid.CloudUUID")
                val getUUID = aliUUIDClass.getMethod("getCloudUUID")
                // A null return fails the String cast and is caught below, leaving the identifier
                // empty.
                aliDeviceId = getUUID.invoke(null) as String
            } catch (e: Exception) {
                // CloudUUID is not available on this device
            }
        }
        if (StringUtils.isEmpty(aliDeviceId)) {
            // The 16 fallback bytes are, in order, four bytes each of: seconds since the epoch,
            // the low 32 bits of nanoTime, and two random ints.
            val timeStamp = (System.currentTimeMillis() / 1000).toInt()
            val machineld = System.nanoTime().toInt()
            val processId = Random().nextInt()
            val increase = Random().nextInt()
            val timeStampBytes = RequestFactory.intToBytes(timeStamp)
            val machineldBytes = RequestFactory.intToBytes(machineld)
            val processIdBytes = RequestFactory.intToBytes(processId)
            val increaseBytes = RequestFactory.intToBytes(increase)
            val mergedBytes = ByteArray(16)
            System.arraycopy(timeStampBytes, 0, mergedBytes, 0, 4)
            System.arraycopy(machineldBytes, 0, mergedBytes, 4, 4)
            System.arraycopy(processIdBytes, 0, mergedBytes, 8, 4)
            System.arraycopy(increaseBytes, 0, mergedBytes, 12, 4)
            aliDeviceId = AudioManagerHolder.toHex(mergedBytes)
        }
        return aliDeviceId
    }

    @Synchronized
    fun saveAndSync(
        paramContext: Context?,
        paramFetchSettingsManager: FetchSettingsManager?,
        paramString1: String?,
        paramString2: String?
    ) {
        if (paramContext == null || paramFetchSettingsManager == null || paramString1 == null) {
            return
        }
        val ssku = paramFetchSettingsManager.parseOrderString(paramString1)
        synchronized(AppUtils) {
            if (!TextUtils.isEmpty(ssku)) {
                // Persisting is skipped for an empty parsed value, but the measurement thread
                // below is still started with it.
                RequestFactory.persist(paramContext, ssku, paramString2)
            }
            Thread(MeasurementTask(22, ssku, paramContext, false)).start()
        }
    }

    @JvmStatic
    fun upload(context: Context, str: String): Boolean {
        ErrorLogger.log("mspl", "stat sub $str")
        // The config flag picks request strategy 3 or 4; a null response and any thrown Throwable
        // both yield false, and only a non-null response records the subscription.
        val req = if (AppConfigHolder.instance().isEnabled) PaymentRequestStrategy(3) else PaymentRequestStrategy(4)
        return try {
            val resp = req.sendRequest(null, context, str)
            if (resp != null) {
                RequestFactory.onSubscribed(context, str)
                true
            } else {
                false
            }
        } catch (e: Throwable) {
            ErrorLogger.logThrowable(e)
            false
        }
    }

    /**
     * Expects an int marker written before the object: 0 means null and nothing else is read, any
     * other value means the creator reads the object that follows.
     */
    fun <T : Parcelable> readNullableParcelable(parcel: Parcel, creator: Parcelable.Creator<T>): T? {
        val readInt = parcel.readInt()
        if (readInt != 0) {
            return creator.createFromParcel(parcel)
        }
        return null
    }

    fun requireJsonEncoder(encoder: Encoder) {
        if (encoder as? JsonEncoder == null) {
            throw IllegalStateException("This serializer can be used only with Json format." +
                    "Expected Encoder to be JsonEncoder, got ${encoder::class}")
        }
    }

    fun requireJsonDecoder(decoder: Decoder): JsonDecoder {
        return if (decoder as? JsonDecoder == null) {
            throw IllegalStateException("This serializer can be used only with Json format." +
                    "Expected Decoder to be JsonDecoder, got ${decoder::class}")
        } else decoder as JsonDecoder
    }

    /**
     * Matches lookup on a single-element context: the element itself when its key matches, else
     * null.
     */
    fun getElementByKey(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext.Element? {
        return if (element.key == key) element else null
    }

    /**
     * Removing the element's own key leaves an empty context; any other key leaves it unchanged.
     */
    fun minusKey(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext {
        return if (element.key == key) EmptyCoroutineContext else element
    }

    fun parseEncodedTrackList(trackListSlice: ByteReader): ArrayList<TrackSet>? {
        // Layout: one version byte that must be 0, seven ignored bytes, a four-byte tag choosing
        // the payload encoding, then a sequence of size-prefixed boxes.
        if (trackListSlice.readUnsignedByte() != 0) return null
        trackListSlice.skipBytes(7)
        val streamAfterVersion = trackListSlice.readInt()
        val streamFooterMagic = when (streamAfterVersion) {
            // "dfl8": the remaining data is deflate-compressed
            0x64666C38 -> {
                val decompressed = ByteReader()
                // true selects raw deflate with no zlib header; end() in finally releases the
                // inflater's native memory even on early return.
                val inflater = Inflater(true)
                try {
                    val ok = AndroidVersion.inflate(trackListSlice, decompressed, inflater)
                    if (!ok) return null
                } finally { inflater.end() }
                decompressed
            }
            // "raw ": the remaining data is stored uncompressed
            0x72617720 -> trackListSlice
            else -> return null
        }
        val decodedMain = ArrayList<TrackSet>()
        // Box offsets are absolute positions in whichever reader holds the payload: 0 for the
        // inflated buffer, just past the 12 header bytes for the uncompressed case.
        val streamLimit = streamFooterMagic.position
        val length = streamFooterMagic.limit()
        var absStreamPos = streamLimit
        while (absStreamPos < length) {
            // The size field counts from the box start, so it includes its own four bytes; a zero,
            // negative or overrunning size aborts the whole decode.
            val absBufLimit = streamFooterMagic.readInt() + absStreamPos
            if (absBufLimit > absStreamPos && absBufLimit <= length) {
                // only "mesh" boxes are decoded, any other box is skipped
                if (streamFooterMagic.readInt() != 0x6D657368) {
                    streamFooterMagic.setPosition(absBufLimit)
                    absStreamPos = absBufLimit
                    continue
                }
                val numFlections = streamFooterMagic.readInt()
                if (numFlections > 10000) return null
                val switchValues = FloatArray(numFlections)
                run {
                    var i = 0
                    while (i < numFlections) {
                        val readInt = streamFooterMagic.readInt()
                        // Each table entry is a 32-bit IEEE float stored as raw bits.
                        val floatFlection = Float.fromBits(readInt)
                        switchValues[i] = floatFlection
                        i++
                    }
                }
                val numFrames = streamFooterMagic.readInt()
                if (numFrames > 32000) return null
                // Bits per delta is ceil(log2(2 * count)); for 5 values, log2(10) is about 3.32,
                // giving 4 bits.
                val unionTypeBits = ceil(ln((numFlections * 2).toDouble()) / ln(2.0)).toInt()
                val requiredBytes = streamFooterMagic.data
                // The bit reader shares the byte reader's backing array and starts at its current
                // byte, so these bit reads do not move the byte reader.
                val frameRecords = BitReader(requiredBytes, requiredBytes.size)
                frameRecords.setPosition(streamFooterMagic.position * 8)
                val flatFrameRecords = FloatArray(numFrames * 5)
                // Each of the five components keeps its own running index across frames, starting
                // at 0.
                val tracksIndices = intArrayOf(0, 0, 0, 0, 0)
                var recordIndex = 0
                for (frameIndex in 0 until numFrames) {
                    for (k in 0 until 5) {
                        val value = tracksIndices[k]
                        val unsignedInt = frameRecords.readBits(unionTypeBits)
                        // zigzag-encoded delta to the previous index of this component
                        val otherBit = unsignedInt and 1
                        val otherBit2 = 0 - otherBit
                        val oddBit = unsignedInt shr 1
                        val valueswitchIndex = otherBit2 xor oddBit
                        val switchIndex = value + valueswitchIndex
                        // Out-of-range indices reject the whole stream rather than clamping.
                        if (switchIndex >= numFlections || switchIndex < 0) return null
                        flatFrameRecords[recordIndex] = switchValues[switchIndex]
                        tracksIndices[k] = switchIndex
                        recordIndex++
                    }
                }
                // Rounds the bit position up to a byte boundary, since infix and binds looser than
                // +; position 13 becomes 20 and ~7, which is 16.
                frameRecords.setPosition(frameRecords.position + 7 and 7.inv())
                val numTables = frameRecords.readBits(32)
                val tables = arrayOfNulls<LoginResponseCallback>(numTables)
                var i = 0
                while (i < numTables) {
                    val tableVersionMinor = frameRecords.readBits(8)
                    val tableVersionMajor = frameRecords.readBits(8)
                    val pointCount = frameRecords.readBits(32)
                    if (pointCount > 128000) return null
                    // Point deltas use ceil(log2(2 * numFrames)) bits, and the running frame index
                    // restarts at 0 for each table.
                    val entryIndexBits = ceil(ln((numFrames * 2).toDouble()) / ln(2.0)).toInt()
                    val latitudes = FloatArray(pointCount * 3)
                    val longitudes = FloatArray(pointCount * 2)
                    var frameIndex = 0
                    var j = 0
                    while (j < pointCount) {
                        val zigzag = frameRecords.readBits(entryIndexBits)
                        val otherBit = zigzag and 1
                        val otherBit2 = 0 - otherBit
                        val oddBit = zigzag shr 1
                        val valueframeIndex = otherBit2 xor oddBit
                        frameIndex += valueframeIndex
                        if (frameIndex < 0 || frameIndex >= numFrames) return null
                        // The first three components of the chosen frame go to the three-per-point
                        // array, the last two to the two-per-point array.
                        latitudes[j * 3] = flatFrameRecords[frameIndex * 5]
                        latitudes[j * 3 + 1] = flatFrameRecords[frameIndex * 5 + 1]
                        latitudes[j * 3 + 2] = flatFrameRecords[frameIndex * 5 + 2]
                        longitudes[j * 2] = flatFrameRecords[frameIndex * 5 + 3]
                        longitudes[j * 2 + 1] = flatFrameRecords[frameIndex * 5 + 4]
                        j++
                    }
                    // The two leading bytes are passed in swapped order: minor first, major last.
                    tables[i] = LoginResponseCallback(
                        tableVersionMinor, latitudes, longitudes, tableVersionMajor
                    )
                    i++
                }
                decodedMain.add(TrackSet(tables))
                // Jumping to the box end restores the byte reader, which the bit reads never
                // advanced, and ignores any unread bytes inside the box.
                streamFooterMagic.setPosition(absBufLimit)
                absStreamPos = absBufLimit
            } else return null
        }
        return decodedMain
    }

    /**
     * id, book_id, content, stars, likes and is_liked are required and throw JSONException when
     * absent; names default to "" and date to 0.
     */
    fun parseBooks(jsonArray: JSONArray): ArrayList<Review> {
        val parsedBooks = ArrayList<Review>()
        for (bookIndex in 0 until jsonArray.length()) {
            val book = jsonArray.getJSONObject(bookIndex)
            val date = if (book.has("date")) book.optLong("date", 0) else 0L
            parsedBooks.add(
                Review(
                    id = book.getString("id"),
                    bookId = book.getInt("book_id"),
                    nameZh = book.optString("name_zh", ""),
                    nameEn = book.optString("name_en", ""),
                    content = book.getString("content"),
                    stars = book.getInt("stars"),
                    likes = book.getInt("likes"),
                    isLiked = book.getBoolean("is_liked"),
                    date = date
                )
            )
        }
        return parsedBooks
    }

    fun parseReviewsResponse(jsonObject: JSONObject): Pair<ArrayList<Review>, ReviewMeta?> {
        // A missing success key counts as failure.
        if (!jsonObject.optBoolean("success", false)) {
            throw IllegalArgumentException("API response indicates failure")
        }
        val reviewsArray = jsonObject.getJSONArray("reviews")
        val reviews = ArrayList<Review>()
        for (i in 0 until reviewsArray.length()) {
            val reviewObject = reviewsArray.getJSONObject(i)
            val dateString = reviewObject.optString("created_at", "")
            val date = try {
                // A new formatter per review; an empty or unparseable created_at falls back to the
                // current time instead of failing the list.
                val formatter = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault())
                formatter.parse(dateString)?.time ?: System.currentTimeMillis()
            } catch (e: Exception) {
                System.currentTimeMillis()
            }
            reviews.add(
                Review(
                    id = reviewObject.getString("id"),
                    bookId = reviewObject.getInt("book_id"),
                    nameZh = reviewObject.optString("chi_name", ""),
                    nameEn = reviewObject.optString("eng_name", ""),
                    content = reviewObject.getString("content"),
                    stars = reviewObject.optInt("stars", reviewObject.optInt("star", 0)),
                    likes = reviewObject.getInt("like_count"),
                    isLiked = reviewObject.getBoolean("is_liked"),
                    date = date
                )
            )
        }
        // Meta is returned only when both aggregate keys exist, and it always carries the default
        // book id constant rather than one taken from the reviews.
        val meta = if (jsonObject.has("average_star_rating") && jsonObject.has("total_reviews")) {
            val averageStarRating = jsonObject.getDouble("average_star_rating")
            val totalReviews = jsonObject.getInt("total_reviews")
            ReviewMeta(ReaderConstants.DEFAULT_BOOK_ID, averageStarRating, totalReviews)
        } else {
            null
        }
        return Pair(reviews, meta)
    }

    fun throwIfNull(value: Any?, message: String?) {
        if (value == null) {
            throw NullPointerException(message)
        }
    }

    @JvmStatic
    fun setLightStatusBar(window: Window, lightStatusBar: Boolean) {
        when {
            // API 35 and API 30 and above are delegated to StatusBarHelper; older versions edit
            // the deprecated visibility flags directly.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM -> StatusBarHelper.applyApi35(window, lightStatusBar)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> StatusBarHelper.applyApi30(window, lightStatusBar)
            else -> {
                @Suppress("DEPRECATION")
                val view = window.decorView
                val flags = view.systemUiVisibility
                // A light bar clears every bit of the 0x700 mask and a dark bar sets them all,
                // leaving other flags intact.
                view.systemUiVisibility = if (lightStatusBar) flags and 0x700.inv() else flags or 0x700
            }
        }
    }

    /**
     * When isoCase is set, both bounds grow by one to make room for the leading "-" that
     * buildGroupPart adds; a null max means unbounded.
     */
    fun buildRepeatedGroup(minCount: Int?, maxCount: Int?, spacePadding: Int?, setter: ValueSetter, name: String, isoCase: Boolean): PatternNode {
        val absoluteMin = (minCount ?: 1) + if (isoCase) 1 else 0
        val absoluteMax = if (maxCount != null) {
            if (isoCase) maxCount + 1 else maxCount
        } else Int.MAX_VALUE
        val padding = spacePadding ?: 0
        val mandatoryLimit = minOf(absoluteMax, padding)

        // With no padding below the minimum, a single min..max part suffices.
        if (absoluteMin >= mandatoryLimit) return buildGroupPart(isoCase, setter, name, absoluteMin, absoluteMax)

        var reps = absoluteMin
        // Starts from a part of exactly absoluteMin repetitions and wraps it once per extra count
        // up to mandatoryLimit.
        var mandatoryGroup = buildGroupPart(isoCase, setter, name, reps, reps)
        while (reps < mandatoryLimit) {
            mandatoryGroup = PatternNode(
                emptyList(),
                listOf(buildGroupPart(isoCase, setter, name, ++reps, reps), SequenceBuilder.of(listOf(PatternNode(listOf(Literal(" ")), emptyList()), mandatoryGroup))),
            )
        }

        // Padding wider than the maximum becomes a fixed run of spaces, e.g. padding 5 and max 3
        // prepend two spaces.
        if (padding > absoluteMax) {
            val spacesLiteral = Literal(" ".repeat(padding - absoluteMax))
            mandatoryGroup = SequenceBuilder.of(listOf(PatternNode(listOf(spacesLiteral), emptyList()), mandatoryGroup))
        } else if (padding != absoluteMax) {
            // Counts above the padding width, up to the maximum, get their own part alongside the
            // padded group.
            mandatoryGroup = PatternNode(emptyList(), listOf(buildGroupPart(isoCase, setter, name, padding + 1, absoluteMax), mandatoryGroup))
        }
        return mandatoryGroup
    }

    fun buildGroupPart(header: Boolean, seq: ValueSetter, form: String, f: Int, flowNeg: Int): PatternNode {
        // The upper bound must leave at least one repetition after the "-" is taken out.
        if (flowNeg <= if (header) 1 else 0) throw IllegalStateException("Check failed.".toString())

        return PatternNode(
            buildList {
                if (header) add(Literal("-"))
                // With a header, both counts drop by one for the "-"; for f 2 and flowNeg 5 the
                // range becomes 1 to 4.
                add(Wrapped(listOf(CountRange(f - if (header) 1 else 0, flowNeg - if (header) 1 else 0, seq, form, header))))
            }, emptyList()
        )
    }
}
