/*
 * Groups one open class of callbacks, whose behaviour is picked by a numeric kind, with static
 * helpers that the class and other code call. The class implements many unrelated library callback
 * interfaces, and many of these are no-ops or minimal versions: a bitmap pool that never pools, an
 * extractor output that discards its tracks, and a stack trimmer that collapses repeated cycles.
 * Where behaviour varies, the kind field set at construction decides it: construct() picks a
 * collection type and onErrorResponse() picks an error reaction. The tab-indicator helpers form a
 * chain, since setIndicatorBounds calls tabContentBounds for each end view, which calls
 * tabContentSize once per axis. The protocol helpers chain the same way: concatLengthPrefixed
 * encodes the list that alpnProtocolNames filters.
 */
package app.compat

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.animation.TypeEvaluator
import android.content.DialogInterface
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.upstream.ParsingLoadable
import androidx.media3.extractor.DiscardingTrackOutput
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput
import com.bumptech.glide.load.Option
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.google.android.material.animation.AnimationUtils
import com.google.android.material.internal.ViewUtils
import com.google.android.material.shape.ShapePath
import com.google.gson.internal.ObjectConstructor
import okhttp3.Protocol
import okio.Buffer
import okio.Path.Companion.toPath
import com.android.volley.VolleyError
import com.ralravik.eclass.includes.MyApplication
import com.ralravik.eclass.login.LoginActivity
import com.facebook.soloader.SoLoaderDSONotFoundError
import com.facebook.soloader.SoLoaderULError
import com.facebook.soloader.BackupSoSource
import com.facebook.soloader.SoSource
import com.facebook.soloader.UnpackingSoSource
import com.facebook.soloader.recovery.RecoveryStrategy
import com.google.android.material.tabs.TabLayout
import crash.StackTrimmer
import events.ActionCallback
import com.google.gson.internal.LinkedTreeMap
import com.android.volley.Response
import java.io.InputStream
import view.LayoutCallback
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.security.MessageDigest
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.Date
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap

/**
 * kind is fixed at construction and is read only by construct() and onErrorResponse(). Subclasses
 * may override the open methods, and isDerived() tells them apart from direct instances.
 */
open class PlatformCallbacks(@JvmField val kind: Int) :
    Option.CacheKeyUpdater<Any>,
    Response.ErrorListener,
    ParsingLoadable.Parser<Any>,
    TypeEvaluator<Number>,
    StackTrimmer,
    ActionCallback,
    ObjectConstructor<Any>,
    ExtractorOutput,
    BitmapPool,
    LayoutCallback,
    RecoveryStrategy,
    DialogInterface.OnClickListener {

    companion object {
        @JvmStatic
        fun linePath(startX: Float, startY: Float, endX: Float, endY: Float): Path {
            val path = Path()
            path.moveTo(startX, startY)
            path.lineTo(endX, endY)
            return path
        }

        @JvmStatic
        fun isDalvikVm(): Boolean = "Dalvik" == System.getProperty("java.vm.name")

        @JvmStatic
        fun mapLibraryName(name: String): String {
            // A name already in file form such as "libfoo.so" passes through unchanged. A bare
            // "foo" goes through System.mapLibraryName, which on Android yields "libfoo.so".
            if (name.startsWith("lib") && name.endsWith(".so")) {
                return name
            }
            return System.mapLibraryName(name)
        }

        // Binary search over newline-separated entries for the labels joined by '.'
        @JvmStatic
        fun binarySearch(bytes: ByteArray, labels: Array<ByteArray>, labelIndex: Int): String? {
            // low and high are byte offsets, not line numbers. bytes must hold lines sorted by
            // unsigned byte value, and every line must end with a newline (byte 10), the last one
            // included, because the forward scan for a line's end has no bound.
            var low = 0
            var high = bytes.size
            while (low < high) {
                var mid = (low + high) / 2
                // Steps back from the midpoint to the newline before it, or to -1 at the very
                // start, so each probe compares one whole line.
                while (mid > -1 && bytes[mid] != 10.toByte()) {
                    mid--
                }
                val lineStart = mid + 1
                var offset = 1
                var lineEnd: Int
                // The offset starts at 1, so every entry is taken to be at least one byte long.
                while (true) {
                    lineEnd = lineStart + offset
                    if (bytes[lineEnd] == 10.toByte()) {
                        break
                    }
                    offset++
                }
                val lineLength = lineEnd - lineStart

                // Walks the labels from labelIndex onward as if they were joined by dots and
                // compares them with the line as unsigned bytes. For example, labels ["co","uk"]
                // from index 0 compare as "co.uk".
                var currentLabel = labelIndex
                var expectDot = false
                var labelByte = 0
                var lineByte = 0
                var compareResult: Int
                while (true) {
                    val labelValue: Int
                    if (expectDot) {
                        labelValue = '.'.code
                        expectDot = false
                    } else {
                        labelValue = labels[currentLabel][labelByte].toInt() and 0xff
                    }
                    compareResult = labelValue - (bytes[lineStart + lineByte].toInt() and 0xff)
                    if (compareResult != 0) {
                        break
                    }
                    lineByte++
                    labelByte++
                    if (lineByte == lineLength) {
                        break
                    }
                    if (labels[currentLabel].size != labelByte) {
                        continue
                    }
                    if (currentLabel == labels.size - 1) {
                        break
                    }
                    currentLabel++
                    expectDot = true
                    // Set to -1 so that the increment after the dot comparison lands on the first
                    // byte of the next label.
                    labelByte = -1
                }

                // A positive difference means the wanted name sorts after this line, so the search
                // moves past the line's newline. A negative one falls through and lowers high.
                if (compareResult >= 0) {
                    if (compareResult > 0) {
                        low = lineEnd + 1
                        continue
                    }
                    // Every compared byte matched, so the shorter remaining tail sorts first and
                    // equal tails mean an exact match. Matching line "co" against labels "co","uk"
                    // leaves 0 line bytes and 2 label bytes, so the search continues after that
                    // line.
                    val lineBytesLeft = lineLength - lineByte
                    var labelBytesLeft = labels[currentLabel].size - labelByte
                    for (next in currentLabel + 1 until labels.size) {
                        labelBytesLeft += labels[next].size
                    }
                    if (labelBytesLeft >= lineBytesLeft) {
                        if (labelBytesLeft <= lineBytesLeft) {
                            return String(bytes, lineStart, lineLength, Charsets.UTF_8)
                        }
                        low = lineEnd + 1
                        continue
                    }
                }
                // high becomes the newline before this line, or -1, so later probes stay before
                // it.
                high = mid
            }
            return null
        }

        // Keeps every path whose file name does not end with ".class"
        @JvmStatic
        fun keepPath(path: okio.Path): Boolean {
            // The file name: what follows the last slash or backslash, or "" for a bare volume
            // letter such as "C:".
            val nameBytes = path.name
            // Because ignoreCase is set, ".CLASS" and other case variants are excluded as well.
            return !nameBytes.endsWith(".class", ignoreCase = true)
        }

        @JvmStatic
        fun alpnProtocolNames(protocols: List<Protocol>): ArrayList<String> {
            // HTTP_1_0 is dropped. The remaining protocols keep their order and become OkHttp's
            // identifier strings through toString, such as "h2" or "http/1.1".
            val supported = protocols.filter { it != Protocol.HTTP_1_0 }
            return supported.mapTo(ArrayList<String>(supported.size)) { it.toString() }
        }

        @JvmStatic
        fun tabContentBounds(layout: TabLayout, view: View?): RectF {
            // A missing view yields an empty rectangle at the origin.
            if (view == null) {
                return RectF()
            }
            // When the indicator is not full width, it hugs the tab's visible content, centred on
            // the tab and at least 24dp wide. For example, if 24dp is 48px, content 30px wide in a
            // tab spanning 100..300 gives a left of 176 and a right of 224.
            if (!layout.isTabIndicatorFullWidth && view is TabLayout.TabView) {
                val contentWidth = tabContentSize(view, true)
                val contentHeight = tabContentSize(view, false)
                val minWidth = ViewUtils.dpToPx(view.context, 24).toInt()
                val width = if (contentWidth < minWidth) minWidth else contentWidth
                val centerX = (view.right + view.left) / 2
                val centerY = (view.bottom + view.top) / 2
                val halfWidth = width / 2
                val top = centerY - contentHeight / 2
                val bottom = contentHeight / 2 + centerY
                return RectF(
                    (centerX - halfWidth).toFloat(),
                    top.toFloat(),
                    (halfWidth + centerX).toFloat(),
                    bottom.toFloat()
                )
            }
            // Full-width indicators, and views that are not TabViews, use the view's whole frame
            // in its parent's coordinates.
            return RectF(view.left.toFloat(), view.top.toFloat(), view.right.toFloat(), view.bottom.toFloat())
        }

        // The width (or height) that a tab's visible text, icon and custom view take together
        @JvmStatic
        fun tabContentSize(tab: ViewGroup, width: Boolean): Int {
            // Starting at the extreme values lets the first visible child set both ends. With no
            // visible child, end stays below start and the size is 0.
            var start = Int.MAX_VALUE
            var end = Int.MIN_VALUE
            for (i in 0 until tab.childCount) {
                val child = tab.getChildAt(i)
                if (child.visibility != View.VISIBLE) continue
                // The size spans from the smallest start edge to the largest end edge, so gaps
                // between children count toward it.
                start = minOf(start, if (width) child.left else child.top)
                end = maxOf(end, if (width) child.right else child.bottom)
            }
            return if (end < start) 0 else end - start
        }

        // Each protocol name prefixed by its length
        @JvmStatic
        fun concatLengthPrefixed(protocols: List<Protocol>): ByteArray {
            val buffer = Buffer()
            for (protocol in alpnProtocolNames(protocols)) {
                // The length is written as a single byte, as the ALPN wire format uses. For
                // example, [HTTP_2, HTTP_1_1] encodes as 2,'h','2',8,'http/1.1', which is 12
                // bytes.
                buffer.writeByte(protocol.length)
                buffer.writeUtf8(protocol)
            }
            // Reads back every written byte, which leaves the buffer empty.
            return buffer.readByteArray(buffer.size)
        }

        @JvmStatic
        fun stringToPath(path: String, normalize: Boolean): okio.Path {
            return path.toPath(normalize)
        }

        @JvmStatic
        fun fileToPath(file: File): okio.Path {
            val path = file.toString()
            // Paths built from files are never normalized, so ".." segments stay as written.
            return stringToPath(path, false)
        }
    }

    /**
     * kind 20 gives an ArrayDeque and kind 21 a ConcurrentHashMap. Every other kind, including 3,
     * 4 and 14, gets a LinkedTreeMap built with true.
     */
    override fun construct(): Any =
        when (kind) {
            20 -> ArrayDeque<Any>()
            21 -> ConcurrentHashMap<Any, Any>()
            else -> LinkedTreeMap<Any, Any>(true)
        }

    /**
     * The seek map is ignored, and so are track ends.
     */
    override fun seekMap(seekIndex: SeekMap) {}

    /**
     * Maps mode 7 to 6, and every other mode, 6 included, to 3.
     */
    open fun resolveMode(mode: Int): Int = if (mode == 7) 6 else 3

    open fun setIndicatorBounds(layout: TabLayout, startView: View?, endView: View?, fraction: Float, drawable: Drawable) {
        // Both ends are resolved the same way, so a null view contributes an empty rectangle and
        // the indicator slides from or to x = 0.
        val startBounds = tabContentBounds(layout, startView)
        val endBounds = tabContentBounds(layout, endView)
        // Only left and right are interpolated, while top and bottom keep their current values.
        // For example, fraction 0.5 between lefts 0 and 200 gives a left of 100.
        drawable.setBounds(
            AnimationUtils.lerp(startBounds.left.toInt(), endBounds.left.toInt(), fraction),
            drawable.bounds.top,
            AnimationUtils.lerp(startBounds.right.toInt(), endBounds.right.toInt(), fraction),
            drawable.bounds.bottom
        )
    }

    override fun onUpdate(start: Int, end: Int, count: Int, flag: Boolean) {}

    override fun update(keyBytes: ByteArray, value: Any, digest: MessageDigest) {}

    /**
     * A zero maximum size, together with get creating fresh bitmaps and put recycling them, means
     * nothing is held between calls.
     */
    override fun getMaxSize(): Long = 0

    override fun setSizeMultiplier(sizeMultiplier: Float) {}

    override fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap =
        Bitmap.createBitmap(width, height, config)

    override fun put(bitmap: Bitmap) {
        // The bitmap is freed at once, so a caller must not touch it after handing it back.
        bitmap.recycle()
    }

    override fun evaluate(fraction: Float, startValue: Number, endValue: Number): Number {
        // Both ends must be Int, and any other Number type throws ClassCastException. For example,
        // fraction 0.25 from 0 to 100 gives 25, with toInt truncating toward zero.
        val start = startValue as Int
        val end = endValue as Int
        return (fraction * (end - start) + start).toInt()
    }

    override fun getDirty(width: Int, height: Int, config: Bitmap.Config): Bitmap =
        Bitmap.createBitmap(width, height, config)

    override fun trimMemory(level: Int) {}

    @Throws(IOException::class)
    override fun parse(uri: Uri, input: InputStream): Any =
        Util.parseXsDateTime(BufferedReader(InputStreamReader(input)).readLine())

    override fun recover(error: UnsatisfiedLinkError, sources: Array<SoSource>): Boolean {
        // Only SoLoader's own link errors are handled, and a library that could not be found at
        // all is not retried.
        if (error !is SoLoaderULError) {
            return false
        }
        if (error is SoLoaderDSONotFoundError) {
            return false
        }
        val soName = error.soName
        Objects.toString(error)
        if (soName != null) {
            ", retrying for specific library " + soName
        }
        // Each unpacking source other than a backup source is prepared again with flag 2. The
        // first exception returns false, and otherwise true reports recovery.
        for (source in sources) {
            if (source is UnpackingSoSource) {
                if (source !is BackupSoSource) {
                    try {
                        source.prepare(2)
                    } catch (e: Exception) {
                        return false
                    }
                }
            }
        }
        return true
    }

    // Collapses repeated call cycles, keeping at most ten repetitions of each
    @Suppress("UNCHECKED_CAST")
    override fun trim(elements: Array<StackTraceElement>): Array<StackTraceElement> {
        // lastSeen maps each element to the latest index where it began a step. A repeat at index
        // i therefore forms a candidate cycle whose length is i minus that index.
        val lastSeen = HashMap<StackTraceElement, Int>()
        val trimmed = arrayOfNulls<StackTraceElement>(elements.size)
        var repeatCount = 1
        var trimmedSize = 0
        var index = 0
        while (index < elements.size) {
            val element = elements[index]
            val previousIndex = lastSeen[element]
            var next = index
            var repeated = false
            if (previousIndex != null) {
                val cycleLength = index - previousIndex
                // A cycle counts only if the whole next span fits in the array and equals the
                // previous span element by element.
                if (index + cycleLength <= elements.size) {
                    repeated = true
                    var offset = 0
                    while (offset < cycleLength) {
                        if (elements[previousIndex + offset] != elements[index + offset]) {
                            repeated = false
                            break
                        }
                        offset++
                    }
                    if (repeated) {
                        // The first occurrence plus nine repeats are copied, and later repeats are
                        // skipped but still consumed. For example, A,B repeated 12 times (24
                        // elements) trims to 20 elements.
                        if (repeatCount < 10) {
                            System.arraycopy(elements, index, trimmed, trimmedSize, cycleLength)
                            trimmedSize += cycleLength
                            repeatCount++
                        }
                        // Jumps to the cycle's last element so that the loop's step lands just
                        // after the whole cycle.
                        next = cycleLength - 1 + index
                    }
                }
            }
            if (!repeated) {
                trimmed[trimmedSize] = elements[index]
                trimmedSize++
                repeatCount = 1
                next = index
            }
            lastSeen[element] = index
            index = next + 1
        }
        val result = arrayOfNulls<StackTraceElement>(trimmedSize)
        System.arraycopy(trimmed, 0, result, 0, trimmedSize)
        // When nothing was dropped, the original array is returned rather than the copy.
        if (trimmedSize < elements.size) {
            return result as Array<StackTraceElement>
        }
        return elements
    }

    override fun onAction() {
        MyApplication.notifyAction()
    }

    override fun endTracks() {}

    override fun onBoundsChanged(left: Int, top: Int, right: Int, bottom: Int) {}

    override fun clearMemory() {}

    override fun reset() {}

    /**
     * True for any subclass instance and false for a direct PlatformCallbacks.
     */
    open fun isDerived(): Boolean = javaClass != PlatformCallbacks::class.java

    /**
     * Each call gets a new output that drops all sample data.
     */
    override fun track(id: Int, type: Int): TrackOutput = DiscardingTrackOutput()

    // Kind 3: a dialog's button only closes it
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Closes the dialog for any button and for any kind.
        dialog.dismiss()
    }

    override fun onErrorResponse(error: VolleyError) {
        when (kind) {
            4 -> {
                MyApplication.logTag
                // Kind 4 writes today's date as yyyy-MM-dd in parentheses into the login screen's
                // last-update text, using the default locale and time zone.
                val format: DateFormat = SimpleDateFormat("yyyy-MM-dd")
                LoginActivity.lastUpdateText.setText("( " + format.format(Date()) + " )")
            }
            14 -> {
                error.toString()
                MyApplication.logTag
            }
            else -> {
                error.toString()
                MyApplication.logTag
            }
        }
    }

    open fun buildEdgePath(length: Float, center: Float, interpolation: Float, path: ShapePath) {
        // Draws one straight edge from the current point to (length, 0).
        path.lineTo(length, 0.0f)
    }
}
