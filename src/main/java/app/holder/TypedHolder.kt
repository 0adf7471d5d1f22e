/*
 * Packs many unrelated roles into one class, each set up by a different constructor and each
 * reusing the two generic fields, object and size, in its own way. The roles are a growable long
 * list, a monthly calendar index, a variable-length integer reader, a pooled char buffer, a ring
 * of recorded paths, a reference counter, a Bitmap-to-bytes transcoder, a lazy codec list, request
 * parameter signing, and callbacks for network responses, native-library recovery, accessibility
 * commands and list updates. Every method casts object to the type its role expects, so calling a
 * method on an instance built for a different role throws ClassCastException. Depending on the
 * role, size is a count, a read position, a quality value, a state constant or a request code.
 */
package app.holder

import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.net.Uri
import android.util.Base64
import android.view.View
import android.widget.Toast

import androidx.core.content.FileProvider

import com.android.volley.Response
import com.android.volley.VolleyError
import com.ralravik.eclass.R
import com.ralravik.eclass.includes.MyApplication
import com.ralravik.eclass.login.LoginActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.bytes.BytesResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.facebook.soloader.SoSource
import com.facebook.soloader.recovery.RecoveryStrategy
import com.prolificinteractive.materialcalendarview.CalendarDay

import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.extractor.ExtractorInput

import org.threeten.bp.LocalDate
import org.threeten.bp.Period

import app.crypto.MacHolder
import app.groupmessage.ChatItemInfo
import app.groupmessage.MessagingFragment
import app.groupmessage.ListUpdateCallback
import app.data.AppDataHelper
import app.media.TextBuilder
import app.compat.ShapeAppearanceBuilder
import app.main.BackgroundSyncTask


import java.io.ByteArrayOutputStream
import java.io.File
import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.Objects

import javax.crypto.Mac

import org.json.JSONException
import org.json.JSONObject

/**
 * Multi-purpose holder; [type] selects which of the implemented behaviours applies.
 */
class TypedHolder : Response.ErrorListener, Response.Listener<Any?>, RecoveryStrategy, AccessibilityViewCommand, ListUpdateCallback, ResourceTranscoder<Bitmap, ByteArray> {
    /**
     * Only the byte-marker constructor, onErrorResponse and toString branch on this; everywhere
     * else the value is only stored.
     */
    var type: Int = 0
    var `object`: Any? = null
    var size: Int = 0

    /**
     * Leaves object null and size 0; with that state, codecInfos loads MediaCodecList(0) on first
     * use.
     */
    constructor(marker: Char, type: Int) {
        this.type = type
    }

    constructor(`object`: Any?, type: Int) {
        this.type = type
        this.`object` = `object`
        size = 0
    }

    constructor(size: Int, value: Serializable?, type: Int) {
        this.type = type
        this.size = size
        `object` = value
    }

    constructor(size: Int, type: Int, `object`: Any?) {
        this.type = type
        this.`object` = `object`
        this.size = size
    }

    /**
     * The marker is ignored and only distinguishes this overload; each type presets object and
     * size for one role.
     */
    constructor(type: Int, marker: Byte) {
        this.type = type
        when (type) {
            6 -> {
                val singletonList = Collections.singletonList<Any?>(null)
                size = 1
                this.`object` = singletonList
            }

            // Type 10 prepares transcode to write JPEG at quality 100.
            10 -> {
                val compressFormat = Bitmap.CompressFormat.JPEG
                this.`object` = compressFormat
                size = 100
            }

            // Eight bytes fits the longest varint readVarint can decode, which is the first byte
            // plus at most seven extra bytes.
            12 -> this.`object` = ParsableByteArray(8)
            16 -> {
                this.type = 16
                this.`object` = LongArray(32)
            }

            else -> {
                // A five-slot ring for recordBasePath, with size counting every path recorded so
                // far.
                this.`object` = arrayOfNulls<String>(5)
                size = 0
            }
        }
    }

    /**
     * A long list with the given starting capacity and size 0.
     */
    constructor(capacity: Int) {
        type = 16
        `object` = LongArray(capacity)
    }

    // Monthly index starting at the first day of the first month
    constructor(first: CalendarDay, last: CalendarDay) {
        type = 7
        // The code treats CalendarDay.month as zero-based, adding 1 here and subtracting 1 again
        // in getItem.
        `object` = LocalDate.of(first.year, first.month + 1, 1)
        // Must run after object is set, because indexOf reads it; size is an inclusive month
        // count, so first in March 2020 and last in May 2020 gives index 2 and size 3.
        size = indexOf(last) + 1
    }

    constructor(routes: ArrayList<*>) {
        type = 15
        `object` = routes
    }

    constructor(z: Boolean, z2: Boolean, z3: Boolean) {
        type = 4
        // size is 1 if any flag is set and 0 only when all three are false.
        size = if (!z && !z2 && !z3) 0 else 1
    }

    fun secureDecodersExplicit(): Boolean {
        return true
    }

    /**
     * When the array is full, its capacity doubles, so a full 32-slot array becomes 64; the value
     * is then written at the old size.
     */
    fun appendLong(j: Long) {
        if (size == (`object` as LongArray).size) {
            `object` = Arrays.copyOf(`object` as LongArray, size * 2)
        }
        val objArr = `object` as LongArray
        val i = size
        size = i + 1
        objArr[i] = j
    }

    fun getLongAt(i: Int): Long {
        // The check is against size rather than the array length, so spare capacity past the last
        // appended value can't be read.
        if (i >= 0 && i < size) {
            return (`object` as LongArray)[i]
        }
        throw IndexOutOfBoundsException("Invalid index " + i + ", size is " + size)
    }

    fun appendLongs(jArr: LongArray) {
        val length = size + jArr.size
        if (length > (`object` as LongArray).size) {
            // The new capacity is the larger of double the current one and the needed length: with
            // capacity 32 and size 30, appending 10 gives 64, but appending 40 gives 70.
            `object` = Arrays.copyOf(`object` as LongArray, Math.max((`object` as LongArray).size * 2, length))
        }
        System.arraycopy(jArr, 0, `object` as LongArray, size, jArr.size)
        size = length
    }

    // Reads a variable-length integer whose length is encoded by the leading zero bits of the first byte
    fun readVarint(input: ExtractorInput): Long {
        val buffer = `object` as ParsableByteArray
        val data = buffer.data
        var i = 0
        input.readFully(data, 0, 1, false)
        val firstByte = buffer.data[0].toInt() and 0xff
        // A zero first byte has no marker bit to give a length, so Long.MIN_VALUE is returned as a
        // sentinel.
        if (firstByte == 0) {
            return Long.MIN_VALUE
        }
        var mask = 128
        var extraBytes = 0
        // Each leading zero bit adds one more byte: a first byte of 0x40 stops at mask 64 with one
        // extra byte, so the value takes two bytes.
        while ((firstByte and mask) == 0) {
            mask = mask shr 1
            extraBytes++
        }
        // Clears the marker bit and keeps the bits below it; for bytes 0x41 0x02 the value starts
        // at 1 and the loop gives (1 shl 8) + 2 = 258.
        var value = (firstByte and mask.inv()).toLong()
        input.readFully(buffer.data, 1, extraBytes, false)
        while (i < extraBytes) {
            val bytes = buffer.data
            // The index is incremented before use, so the loop reads data[1] through
            // data[extraBytes] and never byte 0 again.
            i++
            value = (bytes[i].toInt() and 0xff) + (value shl 8)
        }
        // size accumulates the total bytes consumed over all calls.
        size = extraBytes + 1 + size
        return value.toLong()
    }

    override fun onResponse(result: Any?) {
        val response = result as JSONObject

        response.toString()
        MyApplication.logTag

        try {
            response.toString()
            // The badge is MethodResult plus size; for example 3 + 2 sends "5", and any total at
            // or below zero is sent as "0".
            val i = response.getInt("MethodResult") + size
            val intent = Intent("ReloadBadge")
            if (i <= 0) {
                intent.putExtra("GroupMessageRedDot", "0")
            } else {
                intent.putExtra("GroupMessageRedDot", "" + i)
            }
            val activity = (`object` as BackgroundSyncTask).activity
            // The ReloadBadge intent is sent through LocalBroadcastManager, so only receivers
            // registered in this process get it.
            LocalBroadcastManager.getInstance(activity.app).sendBroadcast(intent)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    // Tries the remaining strategies in order, resuming after the last one used
    override fun recover(error: UnsatisfiedLinkError, soSources: Array<SoSource>?): Boolean {
        var index: Int
        var strategies: Array<RecoveryStrategy>
        do {
            // size is the index of the next strategy and is advanced before that strategy runs, so
            // a failed strategy is not retried and a later call resumes after the last one tried;
            // once six have been tried, the method returns false.
            index = size
            strategies = `object` as Array<RecoveryStrategy>
            if (index >= 6) {
                return false
            }
            size = index + 1
        } while (!strategies[index].recover(error, soSources))
        return true
    }

    /**
     * Returns the month i steps after the first month: with first in January 2020, i = 14 gives
     * March 2021.
     */
    fun getItem(i: Int): CalendarDay {
        val month = (`object` as LocalDate).plusMonths(i.toLong())
        return CalendarDay.from(month.year, month.monthValue - 1, month.dayOfMonth)
    }

    fun getCount(): Int {
        return size
    }

    /**
     * Sets the bottom sheet state to the constant stored in size and always reports success.
     */
    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        (`object` as BottomSheetBehavior<*>).state = size
        return true
    }

    /**
     * mimeType is ignored; only the capabilities decide the result.
     */
    fun isFeatureSupported(feature: String, mimeType: String, capabilities: MediaCodecInfo.CodecCapabilities): Boolean {
        return capabilities.isFeatureSupported(feature)
    }

    fun isFeatureRequired(feature: String, capabilities: MediaCodecInfo.CodecCapabilities): Boolean {
        return capabilities.isFeatureRequired(feature)
    }

    fun getCodecCount(): Int {
        return this.codecInfos.size
    }

    fun getCodecInfoAt(i: Int): MediaCodecInfo {
        return this.codecInfos[i]
    }

    /**
     * The list is loaded once and cached in object; size is passed as the MediaCodecList kind,
     * where 0 is REGULAR_CODECS and 1 is ALL_CODECS.
     */
    private val codecInfos: Array<MediaCodecInfo>
        get() {
            if (`object` == null) {
                `object` = MediaCodecList(size).codecInfos
            }
            return `object` as Array<MediaCodecInfo>
        }

    /**
     * size is a reference count, guarded by this object's monitor.
     */
    fun retain() {
        synchronized(this)
        {
            size++
        }
    }

    fun release() {
        synchronized(this)
        {
            --this.size
            // The Runnable in object runs while the lock is held, and runs again on every release
            // that leaves the count at or below zero.
            if (size <= 0) {
                val taskRunnable = `object` as Runnable?
                taskRunnable?.run()
            }
        }
    }

    // Number of whole months between the first month and the month of the given day
    fun indexOf(day: CalendarDay): Int {
        // Both ends are moved to day 1, so days is always 0, the adjustment branches don't fire,
        // and the result is the plain month difference.
        val firstMonth = (`object` as LocalDate).withDayOfMonth(1)
        val otherMonth = LocalDate.of(day.year, day.month + 1, 1)
        val end = LocalDate.from(otherMonth)
        // Months are counted from year zero: for a first month of November 2019 and a day in
        // February 2020, this is 24241 - 24238 = 3.
        var months = (end.year * 12L + end.monthValue - 1) - (firstMonth.year * 12L + firstMonth.monthValue - 1)
        var days = end.dayOfMonth - firstMonth.dayOfMonth
        if (months > 0L && days < 0) {
            months -= 1L
            val adjusted = firstMonth.plusMonths(months)
            days = (end.toEpochDay() - adjusted.toEpochDay()).toInt()
        } else if (months < 0L && days > 0) {
            months += 1L
            days -= end.lengthOfMonth()
        }
        val years = months / 12L
        val remainingMonths = (months % 12L).toInt()
        val yearCount = Math.toIntExact(years)
        val period: Period = if ((yearCount or remainingMonths or days) == 0) {
            Period.ZERO
        } else {
            Period.of(yearCount, remainingMonths, days)
        }
        // Period splits the difference into years and months, and this joins them again; a day
        // before the first month gives a negative index.
        return (period.years * 12L + period.months).toInt()
    }

    override fun onUpdated() {
        val arrayList = ArrayList<Any?>()
        val messagingFragment: MessagingFragment = `object` as MessagingFragment
        // Names are written back by position, so getAttachmentPaths must return one entry per
        // message, in the same order.
        for (i in 0 until messagingFragment.messageItems.size) {
            arrayList.add((messagingFragment.messageItems[i] as ChatItemInfo).message)
        }
        val chatItemInfos = messagingFragment.getAttachmentPaths(arrayList)
        for (i2 in 0 until messagingFragment.messageItems.size) {
            (messagingFragment.messageItems[i2] as ChatItemInfo).name = chatItemInfos[i2] as String?
        }
        messagingFragment.messageAdapter.notifyDataSetChanged()
        messagingFragment.hideProgress()

        // size is the index of the tapped item; if no path was resolved for it, nothing is opened.
        val path = (messagingFragment.messageItems[size] as ChatItemInfo).name
        if (path != null) {
            val file = File(path)
            // FileProvider.getUriForFile throws IllegalArgumentException if no provider with this
            // authority is declared or the file lies outside its configured paths.
            val uri: Uri = FileProvider.getUriForFile(
                messagingFragment.activity!!,
                messagingFragment.activity!!.packageName + ".fileprovider",
                file
            )
            val type = messagingFragment.activity!!.contentResolver.getType(uri)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, type)
            // Grants the chosen viewer app read access to the content URI, since it can't open the
            // private file path directly.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            messagingFragment.activity!!.startActivity(
                Intent.createChooser(
                    intent,
                    "Open With"
                )
            )
        }
    }

    /**
     * On failure, only the progress indicator is hidden and no file is opened.
     */
    override fun onFailed() {
        (`object` as MessagingFragment).hideProgress()
    }

    override fun transcode(
        resource: Resource<Bitmap>,
        options: Options
    ): Resource<ByteArray> {
        val byteArrayOutputStream = ByteArrayOutputStream()
        (resource.get() as Bitmap).compress(
            `object` as Bitmap.CompressFormat,
            size,
            byteArrayOutputStream
        )
        // The source Bitmap resource is recycled only after compression has finished writing its
        // bytes.
        resource.recycle()
        return BytesResource(byteArrayOutputStream.toByteArray())
    }

    override fun onErrorResponse(volleyError: VolleyError) {
        when (type) {
            0 -> {
                volleyError.toString()
                MyApplication.logTag

                val loginActivity = `object` as LoginActivity
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(
                    loginActivity.applicationContext,
                    R.string.internet_request_error,
                    1
                ).show()
                Objects.toString(loginActivity.accountList)
                // size picks the recovery step after the toast: 0 restarts the animations, 1
                // reloads the accounts, and any other value only shows the toast.
                when (size) {
                    0 -> loginActivity.startAnimations()
                    1 -> loginActivity.loadAccounts()
                }
            }

            // Type 8: SubmitUpdateGroupMessageInfo failed; size is the request code.
            8 -> {
                volleyError.printStackTrace()
                (`object` as ShapeAppearanceBuilder).listener.onItemRemoved(size)
            }

            else -> {
                MyApplication.logTag
                volleyError.printStackTrace()
                ((`object` as ShapeAppearanceBuilder).topRightCorner as ListUpdateCallback).onFailed()
            }
        }
    }

    override fun toString(): String {
        return when (type) {
            // Only type 13 is printed as text, made of the first size chars of the buffer that
            // appendText fills.
            13 -> String(`object` as CharArray, 0, size)
            else -> super.toString()
        }
    }

    /**
     * The size parameter shadows the property. The array grows when its length is at most the
     * needed length, which keeps at least one slot spare; with size 10, length 16 and 8 more
     * chars, the need is 18 and the new length is 20.
     */
    fun ensureCharCapacity(size: Int, capacityForMax: Int) {
        val newSize = size + capacityForMax
        if ((`object` as CharArray).size <= newSize) {
            `object` = Arrays.copyOf(
                `object` as CharArray,
                if (newSize < size * 2) size * 2 else newSize
            )
        }
    }

    fun appendText(text: String) {
        val length = text.length;
        if (length == 0) {
            return
        }
        this.ensureCharCapacity(this.size, length)
        // Copies the whole text into the buffer, starting at the current fill position.
        text.toCharArray(
            `object` as CharArray,
            this.size,
            0,
            text.length
        )
        this.size += length
    }

    fun recordBasePath(newApkBasePath: String): Boolean {
        synchronized(this)
        {
            // Only paths still held in the five slots are checked, so a path overwritten in the
            // ring counts as new again.
            for (oldBasePath: String? in `object` as Array<String?>) {
                if (newApkBasePath == oldBasePath) {
                    return false
                }
            }

            // If not, record it and return true.
            val recentResult: StringBuilder = StringBuilder()
            recentResult.append("Recording new base apk path: ").append(newApkBasePath).append("\n")
            // Kotlin's synchronized uses the JVM monitor, which is reentrant, so this nested lock
            // on the same object doesn't deadlock.
            appendRecordedPaths(recentResult)
            val len = (`object` as Array<String?>).size
            // Writes at size modulo the slot count, so the sixth path, with size 5, replaces slot
            // 0, which holds the oldest entry.
            val current: Int = size % len
            (`object` as Array<String?>)[current] = newApkBasePath
            size++

            return true
        }
    }

    fun signParams(hashMap: HashMap<String, String>): String? {
        var signingString: String = ""
        val arrayList = ArrayList(hashMap.keys)
        val tmpSize: Int = arrayList.size
        // Keys are sorted and pairs with empty values are skipped, so {b=2, a=1, c=""} becomes
        // "a=1&b=2"; a null value throws at the !! on the next line.
        Collections.sort(arrayList)
        for (string2 in arrayList) {
            val tmpString2: String = hashMap[string2]!!
            if (tmpString2.isEmpty()) {
                continue
            }
            if (!signingString.isEmpty()) {
                signingString += "&"
            }
            val sb = StringBuilder()
            sb.append(signingString).append(string2).append("=").append(
                hashMap[string2]
            )
            signingString = sb.toString()
        }
        // TextBuilder.ordinal(size) selects the signing mode: 0 digests the string, 1 uses a MAC
        // keyed by object, and any other result throws.
        when (TextBuilder.ordinal(size)) {
            0 -> {
                try {
                    val digestHelper = AppDataHelper(28)
                    val doFinal =
                        (digestHelper.data as MessageDigest).digest(signingString.toByteArray(charset("UTF-8")))
                    // Flag 2 is Base64.NO_WRAP, so the result has no line breaks.
                    return Base64.encodeToString(doFinal, 2)
                } catch (unused: UnsupportedEncodingException) {
                    return null
                }
            }

            1 -> {
                // Mode 1 needs a non-empty string key in object and throws RuntimeException
                // otherwise.
                if (`object` == null || `object` as String == "") {
                    throw RuntimeException()
                }
                try {
                    val macHolder = MacHolder((`object` as String), 2)
                    val doFinal3 =
                        (macHolder.mac as Mac).doFinal(signingString.toByteArray(charset("UTF-8")))
                    return Base64.encodeToString(doFinal3, 2)
                } catch (unused2: UnsupportedEncodingException) {
                    return null
                }
            }

            else -> throw RuntimeException()
        }
    }

    fun appendRecordedPaths(recentResult: StringBuilder) {
        synchronized(this)
        {
            // Walks from the newest entry backward through at most one ring's worth of entries:
            // with size 7 and five slots, indices 6, 5, 4, 3, 2 map to slots 1, 0, 4, 3, 2.
            recentResult.append("Previously recorded ").append(size)
                .append(" base apk paths.")
            if (size > 0) {
                recentResult.append(" Most recent ones:")
            }
            for (i in 0 until (`object` as Array<String?>).size) {
                val index = size - i - 1
                // A negative index means fewer paths were recorded than there are slots, so the
                // empty slots are skipped.
                if (index >= 0) {
                    val path: String? = (`object` as Array<String?>).get(index % (`object` as Array<String?>).size)
                    recentResult.append("\n").append(path).append(" (")
                        .append(if (File(path).exists()) "exists" else "does not exist").append(
                            ")"
                        )
                }
            }
        }
    }

    // Returns the char buffer to the shared pool if it still has room
    fun recycle() {
        val pool = CharPool
        val data: CharArray = `object` as CharArray
        synchronized(pool)
        {
            // The buffer is added only if the pool total stays under the cap; otherwise it is not
            // pooled.
            val total = pool.charsTotal + data.size
            if (total < CharPool.MAX_CHARS_IN_POOL) {
                pool.charsTotal = total
                pool.arrays.addLast(data)
            }
        }
    }

    /** The shared pool of char buffers that recycle hands them back to. */
    object CharPool {
        const val MAX_CHARS_IN_POOL = 2 * 1024 * 1024
        val arrays = ArrayDeque<CharArray>()
        var charsTotal = 0
    }
}
