/*
 * A stateless set of unrelated helpers: a SHA-256 public-key pin string, classification of the
 * active network, gzip round-tripping of byte arrays, word, whitespace and path-segment trimming,
 * building and flattening ContentItem collections from a FormatNode tree, serializer helpers,
 * media session token extraction, and small list factories and index checks. The object has no
 * fields, so the functions can be called in any order. The file-level suppression lets it
 * reference library-internal declarations such as ArrayAsCollection, NullableSerializer and
 * StringSerializer.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util2

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Parcelable
import android.telephony.TelephonyManager
import androidx.versionedparcelable.ParcelImpl
import app.format2.FormatBlock
import app.format2.FormatEmpty
import app.format2.FormatList
import app.format2.FormatNode
import app.format2.FormatText
import app.format2.FormatWrapper
import app.format2.SignedFormatStructure
import app.collections.ContentItem
import app.logging.ErrorLogger
import app.media.SessionToken
import androidx.core.content.PermissionChecker
import kotlin.collections.ArrayAsCollection as ArrayCollection
import okio.ByteString.Companion.toByteString
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.security.cert.X509Certificate
import java.util.Collections
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.NullableSerializer
import kotlinx.serialization.internal.StringSerializer

object CommonUtils {

    /** Получает SHA-256 пин для сертификата */
    fun getSha256Pin(certificate: X509Certificate): String {
        if (certificate == null) {
            throw IllegalArgumentException("Certificate pinning requires X509 certificates")
        }
        // Only the encoded public key is hashed, not the whole certificate, so a reissued
        // certificate with the same key keeps the same pin; the result is the prefix plus the
        // Base64 of the 32-byte digest.
        return "sha256/" + certificate.publicKey.encoded.toByteString().sha256().base64()
    }

    /**
     * Тип подключения: "0" — нет сети, "1" — мобильная сеть, "2" — Wi-Fi,
     * "3" — Wi-Fi при наличии SIM-карты и включённой мобильной передаче данных.
     */
    fun getNetworkType(context: Context?): String {
        // The result is overwritten only for mobile or Wi-Fi, so any other active network type,
        // such as Ethernet, still returns "0".
        var result = "0"
        if (context == null) {
            return "0"
        }
        val connectivityManager = context.getSystemService("connectivity") as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo ?: return "0"
        val type = activeNetworkInfo.type
        if (type == ConnectivityManager.TYPE_MOBILE) {
            result = "1"
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            try {
                val hasSim = TelephonyManager.SIM_STATE_ABSENT != (context.getSystemService("phone") as TelephonyManager).simState
                val canChangeNetworkState = PermissionChecker.checkSelfPermission(
                    context,
                    "android.permission.CHANGE_NETWORK_STATE"
                ) == PermissionChecker.PERMISSION_GRANTED
                // getMobileDataEnabled is looked up by reflection and made accessible; if the
                // lookup or call throws, the error is logged and the Wi-Fi result falls back to
                // "2".
                val declaredMethod = ConnectivityManager::class.java.getDeclaredMethod("getMobileDataEnabled")
                declaredMethod.isAccessible = true
                val mobileDataEnabled = declaredMethod.invoke(connectivityManager) as Boolean?
                if (hasSim && canChangeNetworkState && mobileDataEnabled!!) {
                    return "3"
                }
            } catch (e: Throwable) {
                ErrorLogger.logError(e)
            }
            result = "2"
        }
        return result
    }

    /** Сжимает массив байтов с использованием GZIP */
    @JvmStatic
    @Throws(IOException::class)
    fun compressGzip(bytes: ByteArray?): ByteArray {
        ByteArrayInputStream(bytes).use { inputStream ->
            ByteArrayOutputStream().use { outputStream ->
                GZIPOutputStream(outputStream).use { gzipOutputStream ->
                    val buffer = ByteArray(4096)
                    var bytesRead: Int
                    // Input is copied in 4096-byte chunks until read reports -1 at the end of the
                    // array.
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        gzipOutputStream.write(buffer, 0, bytesRead)
                    }
                    gzipOutputStream.flush()
                    // finish writes the gzip trailer into outputStream, so it must run before
                    // toByteArray; reading the bytes earlier would give an incomplete stream.
                    gzipOutputStream.finish()
                    return outputStream.toByteArray()
                }
            }
        }
    }

    /** Распаковывает массив байтов с использованием GZIP */
    @JvmStatic
    @Throws(IOException::class)
    fun decompressGzip(compressedData: ByteArray?): ByteArray {
        // The GZIPInputStream constructor reads the header at once, so data that is not gzip
        // throws a ZipException here, before any output is produced.
        ByteArrayInputStream(compressedData).use { bais ->
            GZIPInputStream(bais).use { gzipInputStream ->
                ByteArrayOutputStream().use { baos ->
                    val buffer = ByteArray(4096)
                    var bytesRead: Int
                    while (gzipInputStream.read(buffer, 0, buffer.size).also {
                            bytesRead = it
                        } != -1) {
                        baos.write(buffer, 0, bytesRead)
                    }
                    baos.flush()
                    return baos.toByteArray()
                }
            }
        }
    }

    /** Возвращает первые *count* слов строки text (или первые *count* символов, если в ней есть иероглифы). */
    fun takeWords(count: Int, text: String): String {
        // Any Han character switches counting to characters: count 3 returns the first 3
        // characters. Otherwise "a b  c d" with count 2 returns "a b".
        return if (text.contains(Regex("\\p{script=Han}"))) {
            text.take(count)
        } else {
            // The split swallows whitespace runs, so words are rejoined with single spaces;
            // leading whitespace produces an empty first element that counts as a word.
            text.split(Regex("\\s+"), limit = 0).take(count).joinToString(" ")
        }
    }

    fun collapseWhitespace(str: String): String {
        // Backslashes are removed first: " a \ b" becomes " a  b", collapses to " a b" and trims
        // to "a b".
        return str.replace("\\", "")
            .replace(Regex("\\s+"), " ")
            .trim()
    }

    /** Возвращает последние *count* сегментов пути, разделённые /. */
    fun takePathSegments(count: Int, path: String): String {
        val segments = path.split("/")
        // Count 2 on "x/y/z" gives "y/z", and count 0 gives an empty string. With fewer segments
        // than count, a path without "/" comes back whole through lastPathSegment, and any other
        // path is returned unchanged.
        return if (segments.size >= count) {
            segments.takeLast(count).joinToString("/")
        } else if (segments.size == 1) {
            path.lastPathSegment()
        } else {
            path
        }
    }

    fun String.lastPathSegment(): String {
        return this.split("/").last()
    }

    fun String.firstPathSegment(): String {
        // Returns the text before the first "#", or the whole string when it has none.
        return this.split("#")[0]
    }

    fun String.lastSegmentBeforeHash(): String {
        // For example, "a/b#c" gives "b".
        return this.firstPathSegment().lastPathSegment()
    }

    fun String.secondPathSegment(): String? {
        // Returns the text between the first and second "#", or null when there is no "#"; "a#b#c"
        // gives "b".
        return this.split("#").getOrNull(1)
    }

    fun indicesOf(iterable: Collection<*>): IntRange {
        // An empty collection gives 0..-1, which is an empty range.
        return 0..iterable.size - 1
    }

    fun freeze(builder: List<*>): ContentItem {
        // The cast throws ClassCastException unless builder is a ContentItem. After it is marked
        // read-only, an empty item is replaced by the shared ContentItem.EMPTY, so callers may not
        // get the same instance back.
        val contentItem = builder as ContentItem
        contentItem.ensureMutable()
        contentItem.isReadOnly = true
        return if (contentItem.count > 0) {
            contentItem
        } else {
            ContentItem.EMPTY
        }
    }

    fun createBuilder(): ContentItem {
        return ContentItem(10)
    }

    fun areEqual(first: Any?, second: Any?): Boolean {
        // The identity check covers two nulls and the same instance; otherwise equals decides, and
        // a null first argument with a non-null second gives false.
        return first === second || first != null && first.equals(second)
    }

    fun collectItems(
        collection: ContentItem,
        content: FormatNode
    ) {
        // Walks the tree depth-first and appends each FormatText value in document order; a
        // FormatBlock's head is visited before its children. Node types not listed add nothing,
        // and recursion depth grows with nesting depth.
        when (content) {
            is FormatText -> collection.add(content.value)
            is FormatList -> content.items.forEach { item ->
                collectItems(
                    collection,
                    item
                )
            }

            is FormatEmpty -> {}
            is SignedFormatStructure -> collectItems(
                collection,
                content.format
            )


            is FormatBlock -> {
                collectItems(
                    collection,
                    content.head
                )
                content.children.forEach { child ->
                    collectItems(
                        collection,
                        child
                    )
                }
            }

            is FormatWrapper -> collectItems(
                collection,
                content.inner
            )
        }
    }


    /**
     * A serializer whose descriptor already accepts null is returned as is, so it is not wrapped a
     * second time.
     */
    public fun <T : Any> makeNullable(serializer: KSerializer<T>): KSerializer<T?> =
        if (serializer.descriptor.isNullable) serializer as KSerializer<T?> else
            NullableSerializer(serializer)

    /**
     * Returns the shared StringSerializer object.
     */
    fun String.Companion.serializer(): KSerializer<String> = StringSerializer

    fun getSessionToken(bundle: Bundle): SessionToken? {
        return try {
            // A missing key returns null early. A value that is not a Bundle throws
            // ClassCastException, which the catch turns into null.
            val tokenBundle = bundle.getParcelable<Parcelable>("android.support.v4.media.session.SESSION_TOKEN2") as Bundle?
                ?: return null
            // The class loader is set before reading key "a" so the ParcelImpl stored there can be
            // unmarshalled.
            tokenBundle.classLoader = CommonUtils::class.java.classLoader
            val parcelable = tokenBundle.getParcelable<Parcelable>("a")
            if (parcelable !is ParcelImpl) {
                throw IllegalArgumentException("Invalid parcel")
            }
            parcelable.getVersionedParcel<SessionToken>()
        } catch (e: RuntimeException) {
            null
        }
    }

    fun setTintColor(drawable: Drawable, color: Int) {
        // The tint is applied to the passed drawable itself.
        drawable.setTint(
            color
        )
    }

    fun listOfAll(vararg elements: Any?): List<Any?> {
        // asList wraps the vararg array without copying it; with no elements the shared empty list
        // is returned.
        return if (elements.size > 0) elements.asList() else emptyList()
    }

    /**
     * Returns a new list containing the specified [element], if it is not null, or an empty list otherwise.
     */
    fun listOfNullable(element: Any?): List<Any?> =
        if (element != null) singletonList2(element) else emptyList()

    /**
     * The ArrayList constructor copies the wrapped array, so the result is mutable and independent
     * of the vararg array.
     */
    fun arrayListOf(vararg elements: Any?): ArrayList<Any?> =
        if (elements.isEmpty()) ArrayList() else ArrayList(ArrayCollection(
            elements, true
        ))

    fun List<Any?>.optimizeReadOnlyList(): List<Any?> {
        // Sizes 0 and 1 get compact immutable lists; longer lists are returned as the same
        // instance.
        return when (size) {
            0 -> emptyList()
            1 -> singletonList2(this[0])
            else -> this
        }
    }

    fun throwCountOverflow(): Nothing {
        // Always throws; the Nothing return type lets callers use it where an expression is
        // expected.
        throw ArithmeticException("Count overflow has happened.")
    }

    fun checkRange(size: Int, fromIndex: Int, toIndex: Int) {
        // The checks run in this order, so with size 5, fromIndex 7 and toIndex 6 the
        // IllegalArgumentException is thrown, not the size check. Equal indices form an allowed
        // empty range: 5..5 passes for size 5.
        if (fromIndex > toIndex) throw IllegalArgumentException("fromIndex ($fromIndex) is greater than toIndex ($toIndex).")
        if (fromIndex < 0) throw IndexOutOfBoundsException("fromIndex ($fromIndex) is less than zero.")
        if (toIndex > size) throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }

    /**
     * Returns a [List] containing only the given [element].
     */
    fun singletonList2(element: Any?): List<Any?> =
        Collections.singletonList(
            element
        )


    fun throwIndexOverflow(): Nothing {
        // Always throws, like throwCountOverflow.
        throw ArithmeticException("Index overflow has happened.")
    }

    fun lastIndex(list: List<*>): Int {
        // An empty list gives -1, so every index fails the check in reverseElementIndex.
        return list.size - 1
    }

}
