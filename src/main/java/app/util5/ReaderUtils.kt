package app.util5

import android.content.Context
import android.content.ContextWrapper
import android.hardware.display.DisplayManager
import android.os.Build
import android.view.Display
import android.view.View
import android.view.ViewGroup
import app.dispatch4.JsonModelParser
import app.ebook.EbookLauncher
import app.ui2.SecondaryViewAdapter
import app.util.names.ClassNameUtils
import bookdata.BookRecord
import bookdata.BookSummary
import bookmarks.sync.BookmarkColor
import bookmarks.sync.EpubBookmark
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.CipherOutputStream
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import key.ClassKey
import org.json.JSONArray
import org.json.JSONException
import reader.epub.SyncStatus

abstract class ReaderUtils {

  abstract fun filterByKey(filters: List<*>, itemId: String): List<*>

  companion object {

    @JvmField
    var instantAppCache: Boolean? = null

    @JvmField
    var appContext: Context? = null

    @JvmStatic
    fun <T : Comparable<T>> compareNullable(a: T?, b: T?): Int {
      // a and b have same reference (including both null)
      if (a === b) return 0

      // If exactly one of a and b is null, the null ref. is considered to be smaller than non-null
      if (a == null) return -1
      if (b == null) return 1

      // a and b are not null, so we can call compareTo on a and pass b to it
      return a.compareTo(b)
    }

    @JvmStatic
    fun supportsHdr(context: Context): Boolean {
      val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager?
      val display = displayManager?.getDisplay(Display.DEFAULT_DISPLAY)

      // If there's no display or HDR isn't supported, we're done.
      if (display == null || !display.isHdr) {
        return false
      }

      // Now check the list of supported types.
      val hdrCapabilities = display.hdrCapabilities
      val hdrTypes = hdrCapabilities.supportedHdrTypes
      // Only Dolby Vision counts. A display offering other HDR types alone gives false.
      for (type in hdrTypes) {
        if (type == Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION) {
          return true
        }
      }

      return false
    }

    @JvmStatic
    @Throws(
      IOException::class,
      InvalidAlgorithmParameterException::class,
      InvalidKeyException::class,
      NoSuchAlgorithmException::class,
      NoSuchPaddingException::class,
    )
    // Writes a random 16-byte IV, then the AES/CBC/PKCS5Padding ciphertext of the input. Output
    // size is 16 plus the input rounded up to the next multiple of 16 (a full 16-byte block is
    // added when the input is already a multiple of 16), so a 100-byte input gives 16 + 112 = 128
    // bytes. The input file is deleted after writing.
    fun encryptFile(inputFile: File, outputFile: File): File {
      val keySpec = SecretKeySpec(EbookLauncher.defaultKeyBytes, "AES")
      val iv = ByteArray(16)
      val random = SecureRandom()
      // A fresh IV on each call makes the same input encrypt to different bytes, so a reader must
      // take the IV from the file's first 16 bytes.
      random.nextBytes(iv)
      val ivSpec = IvParameterSpec(iv)

      val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
      cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)

      val decryptedFile = File(outputFile.parent, outputFile.name)

      // The IV is written in front of the encrypted data
      val fos = FileOutputStream(decryptedFile)
      try {
      // The IV goes to the raw stream before the cipher stream wraps it, so it stays unencrypted.
      fos.write(iv)
      val fis = FileInputStream(inputFile)
      try {

      val cipherOutputStream = CipherOutputStream(fos, cipher)

      val buffer = ByteArray(32768)
      var bytes: Int

      while (true) {
        bytes = fis.read(buffer)
        if (bytes != -1) {
          cipherOutputStream.write(buffer, 0 /* offset */, bytes)
        } else {
          break
        }
      }

      // Closing the cipher stream first writes the final padded block. Closing only the file
      // stream would drop that block.
      cipherOutputStream.close()
      fis.close()
      fos.close()
      } finally {
        fis.close()
      }
      } finally {
        fos.close()
      }
      // The input is deleted only after all three streams have been closed. An exception earlier
      // leaves it in place.
      inputFile.delete()
      return decryptedFile
    }

    @JvmStatic
    fun findViewInChildren(view: View, id: Int): View? {
      // Only the children's subtrees are searched, never the view itself. A non-group view always
      // gives null, and the first child in index order that holds a match wins.
      if (view !is ViewGroup) {
        return null
      }

      for (i in 0 until view.childCount) {
        val child = view.getChildAt(i)
        val foundView = child.findViewById<View>(id)
        if (foundView != null) {
          return foundView
        }
      }
      return null
    }

    @JvmStatic
    fun Any.describeObject(): String {
      // The hash code is written in decimal, not hexadecimal as in Object.toString.
      return ClassNameUtils.getJavaClassName(this::class) + "@" + this.hashCode()
    }

    @JvmStatic
    internal fun ContextWrapper.toKotlinClassWrapper(): ClassKey {
      return ClassKey(this::class)
    }

    @JvmStatic
    @Synchronized
    fun isInstantApp2(context: Context): Boolean {
      val applicationContext = context.applicationContext

      // The cached answer is reused only for the same application context and is recomputed when
      // another one is passed.
      if ((appContext != applicationContext) || (instantAppCache == null)) {
        instantAppCache = null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          applicationContext.packageManager.let {
            instantAppCache = it.isInstantApp
          }
        } else {
          try {
            // Before API level O, the app is treated as instant when this runtime class can be
            // loaded.
            context.classLoader.loadClass(
                "com.google.android.instantapps.supervisor" +
                    ".InstantAppsRuntime")
            instantAppCache = true
          } catch (e: ClassNotFoundException) {
            instantAppCache = false
          }
        }

        appContext = applicationContext
      }
      // Every branch above assigns the cache, so this never throws.
      return instantAppCache!!
    }

    /**
     * Parse highlights from a JSON array.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun parseHighlights(highlightsArray: JSONArray): ArrayList<EpubBookmark> {
      val highlights = java.util.ArrayList<EpubBookmark>()

      // An empty array gives an empty list. A missing id, book_id, user_id, href or content throws
      // JSONException and fails the whole parse.
      for (i in 0..highlightsArray.length() - 1) {
        val h = highlightsArray.getJSONObject(i)

        // Parse color from hex, fallback to BOOKMARK_YELLOW if unknown
        val hexCode = h.optString("color", "#FAD851")
        // A missing or unmatched color falls back to yellow.
        val color = BookmarkColor.fromValue(hexCode) ?: BookmarkColor.BOOKMARK_YELLOW

        // Parse date with fallback to 0 if missing
        val timeMillis = if (h.has("date")) {
          // optLong gives 0 when the value is not a number.
          h.optLong("date", 0L)
        } else {
          0L
        }

        val bookmark = EpubBookmark(
          id = h.getString("id"),
          bookId = h.getInt("book_id"),
          userId = h.getInt("user_id"),
          href = h.getString("href"),
          cfiRange = h.optString("cfi_range", null),
          pageNum = if (h.has("page_num") && !h.isNull("page_num")) h.getInt("page_num") else null,
          content = h.getString("content"),
          color = color,
          date = timeMillis,
          pendingSyncStatus = SyncStatus.NONE,  // Default status
        )

        highlights.add(bookmark)
      }

      return highlights
    }

    // Finds the sfnt 'meta' table and its 'Emji' or 'emji' data map. Throws IOException when there
    // are more than 100 tables, no meta table, or no such map. The buffer must not be null.
    @JvmStatic
    @Throws(IOException::class)
    fun readFontMetadata(buffer: MappedByteBuffer?): SecondaryViewAdapter {
      val numFiles: Int // To read number of tables
      // -1 marks "not found". Offsets are read as unsigned 32-bit values into a Long, so a real
      // offset is never negative.
      var metaPos: Long = -1
      // Create copy of buffer object so the original position stays untouched
      val data: ByteBuffer = buffer!!.duplicate()
      data.order(ByteOrder.BIG_ENDIAN)
      // Skip sfnt version tag
      (data as Buffer).position(data.position() + Int.SIZE_BYTES)
      // read number of font tables
      numFiles = data.short.toInt() and 0xffff
      if ((numFiles > 100)) {
        throw IOException("Cannot read metadata.")
      }
      // skip searchRange, entrySelector, rangeShift
      (data as Buffer).position(data.position() + 3 * Short.SIZE_BYTES)
      // Each table record is 16 bytes: tag, checksum, offset and length. Every field is read or
      // skipped so the next record starts aligned.
      var tableTag: Int
      var tableOffset: Long

      // check through all available tables for the 'meta' table
      for (i in 0..numFiles - 1) {
        // Read tag
        tableTag = data.int
        // skip checksum
        (data as Buffer).position(data.position() + Int.SIZE_BYTES)
        // read offset
        tableOffset = data.int.toLong() and 0xffffffffL
        // skip length
        (data as Buffer).position(data.position() + Int.SIZE_BYTES)

        // tag 'meta'
        if ((1835365473 == tableTag)) {
          metaPos = tableOffset
          break
        }
      }

      if (metaPos == -1L) { // meta table wasn't found
        throw IOException("Cannot read metadata.")
      }

      // Skip to start of table
      (data as Buffer).position(data.position() + (metaPos - data.position()).toInt())

      // skip version, flags and reserved
      (data as Buffer).position(data.position() + 3 * Int.SIZE_BYTES)

      // read number of data maps
      val mapCount = data.int.toLong() and 0xffffffffL

      // search through the data maps
      for (i in 0L until mapCount) {
        // tag is 4 letter string
        val mapTag = data.int
        // offset relative to the meta table
        val metaOffset = data.int.toLong() and 0xffffffffL
        // skip length
        data.int

        // tag 'Emji' or 'emji'
        if (1164798569 == mapTag || 1701669481 == mapTag) {
          // move to the data of this map
          (data as Buffer).position((metaOffset + metaPos).toInt())

          val mfontTable = SecondaryViewAdapter()

          // The map's data is read little-endian, unlike the big-endian font headers.
          data.order(ByteOrder.LITTLE_ENDIAN)
          // An absolute read, so the position stays at the start of the map.
          val offset = data.getInt(data.position())
          // table position from current position and signed offset
          val tablePosition = data.position() + offset
          mfontTable.buffer = data
          // If the map starts at 200 and holds 12, the table is at 212. If the int at 212 is 8,
          // the vtable is at 204.
          mfontTable.tablePosition = tablePosition
          // vtable position from the table position
          mfontTable.vtablePosition = tablePosition - data.getInt(tablePosition)
          // length of vtable
          mfontTable.shortValue =
            (mfontTable.buffer as ByteBuffer).getShort(mfontTable.vtablePosition)

          return mfontTable
        }
      }
      throw IOException("Cannot read metadata.")
    }

    /**
     * Extension function to convert BookRecord to BookSummary
     */
    @JvmStatic
    fun BookRecord.toBookSummary(): BookSummary {
      return BookSummary(
        bookId = this.bookId,
        userId = this.userId,
        title = this.title,
        author = this.author,
        publisher = this.publisher,
        filePath = this.filePath
      )
    }
  }
}
