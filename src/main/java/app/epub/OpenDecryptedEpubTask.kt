/*
 * Turns a possibly encrypted book file into a readable path, imports it under the chosen book id,
 * then opens the main screen with that path. Decryption runs on the IO dispatcher with the
 * launcher's default key. Block-size and padding failures, whether thrown directly or wrapped in
 * an IOException, fall back to the original file. Any other IOException propagates and stops both
 * the import and the launch.
 */
package app.epub

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.bookinfo.FileUtils
import app.books.BookFileCleanup
import app.books.BookImporter
import org.koin.core.Koin
import hk.obnelor.elibraryplusreader.MainActivity
import java.io.File
import java.io.IOException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger

suspend fun openDecryptedEpubTask(
  factory: Koin,
  activity: FragmentActivity,
  selectedBookId: Int,
  encryptedFile: File
) {
  val decryptedFile = withContext(Dispatchers.IO) {
    // The timestamp in the name gives each call its own cache file.
    val tempFile = File(activity.cacheDir, "decrypted_epub_${System.currentTimeMillis()}.epub")
    try {
      withContext(Dispatchers.IO) {
        FileUtils.decryptFile(encryptedFile, tempFile, app.ebook.EbookLauncher.defaultKeyBytes)
      }
    } catch (e: IllegalBlockSizeException) {
      // File is not encrypted or has wrong block size, use original file
      AppLogger.log("[ELibraryReader] File is not encrypted or has wrong block size, using original file: ${encryptedFile.absolutePath}")
      encryptedFile
    } catch (e: IOException) {
      // Check if it's a wrapped crypto exception
      if (e.cause is IllegalBlockSizeException) {
        AppLogger.log("[ELibraryReader] File is not encrypted or has wrong block size, using original file: ${encryptedFile.absolutePath}")
        encryptedFile
      } else if (e.cause is BadPaddingException) {
        // Bad padding is handled like a wrong block size: the original file is used unchanged.
        AppLogger.log("[ELibraryReader] Bad padding exception, using original file: ${encryptedFile.absolutePath}")
        encryptedFile
      } else {
        throw e
      }
    }
  }

  val importer: BookImporter = factory.get()

  withContext(Dispatchers.IO) {
    // Cleanup runs on the IO dispatcher and finishes before importBook is called.
    BookFileCleanup().cleanUp()
  }

  importer.importBook(
    activity = activity,
    filePath = decryptedFile.absolutePath,
    bookId = selectedBookId,
  )

  // Open the EPUB reader with the decrypted file
  val intent = Intent(activity, MainActivity::class.java)
  // The path passed here is whatever the decryption step yielded: either its result or the
  // original file.
  intent.putExtra("DECRYPTED_EPUB_PATH", decryptedFile.absolutePath)
  activity.startActivity(intent)
}
