/*
 * Copies audio entries from the current book's EPUB archive into one flat per-book Audio folder
 * under the temp directory, and skips the work when that folder already holds files. The file I/O
 * blocks the calling thread. If one entry fails, it is logged and the other entries are still
 * copied. If the archive cannot be opened, the error is logged and the method stops.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import logging.AppLogger
import app.background.ViewUtils
import app.util2.CommonUtils
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipFile

/**
 * Extracts the audio files of the current book's EPUB into a temporary Audio directory,
 * unless that directory already holds files.
 */
class ExtractAudioCoroutine(private val fragment: ReaderFragment) {

  fun run() {
    // Without a loaded book there is nothing to extract, so it returns quietly.
    val book = fragment.viewModel.uiState.value.book ?: return
    val epubFile = File(book.filePath)
    // The platform temp directory, used here as the cache root.
    val cacheDir = File(System.getProperty("java.io.tmpdir"))
    // Audio files go to <temp>/epub_contents_<bookId>/OEBPS/Audio
    val tempDir = File(cacheDir, "epub_contents_${book.id}")
    val oebpsDir = File(tempDir, "OEBPS")
    val audioDir = File(oebpsDir, "Audio")
    // Extraction runs when the folder is missing or empty. listFiles returning null (for example,
    // when the path is not a directory) also counts as empty because of the != false check.
    if (!audioDir.exists() || (audioDir.listFiles()?.isEmpty() != false)) {
      try {
        audioDir.mkdirs()

        ZipFile(epubFile).use { zipFile ->
        val audioExtensions = CommonUtils.listOfAll(".mp3", ".mp4", ".m4a", ".wav", ".ogg")
        val entries = zipFile.entries()

        while (entries.hasMoreElements()) {
          val entry = entries.nextElement()
          val entryName = entry.name

          // Any entry whose path contains "Audio/" qualifies whatever its extension, e.g.
          // OEBPS/Audio/track01.mp3 or Audio/notes.txt.
          val isAudioDir = entryName.contains("Audio/")
          val isAudioExtension = isAudioDir || audioExtensions.any { entryName.lowercase().endsWith(it as String) }

          if ((isAudioDir || isAudioExtension) && !entry.isDirectory) {
            // Only the base name is kept, so nested paths flatten into one folder. Two entries
            // with the same name overwrite each other, and the last one wins.
            val fileName = File(entryName).name
            val outputFile = File(audioDir, fileName)

            // Each entry has its own try, so one corrupt entry does not stop the rest of the
            // archive from being copied.
            try {
              zipFile.getInputStream(entry).use { inputStream ->
                FileOutputStream(outputFile).use { outputStream ->
                  inputStream.copyTo(outputStream)
                }
              }
            } catch (e: Exception) {
              AppLogger.logger.d(e, ViewUtils.concatTwo("   ❌ Failed to extract ", fileName))
            }
          }
        }
        }
      } catch (e: Exception) {
        AppLogger.logger.d(e, "❌ [AUDIO EXTRACTION] Error extracting audio files")
      }
    } else {
      AppLogger.logger.info(ViewUtils.concatTwo("✅ [AUDIO EXTRACTION] Audio directory already exists at: ", audioDir.absolutePath))
    }
  }

}
