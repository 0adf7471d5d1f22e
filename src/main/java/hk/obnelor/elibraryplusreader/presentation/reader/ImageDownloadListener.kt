/*
 * Saves PNG images that the WebView offers as base64 data URLs to the gallery through the reader.
 * Any other download URL is ignored.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.util.Base64
import android.webkit.DownloadListener
import logging.AppLogger

class ImageDownloadListener(val reader: ReaderFragment) : DownloadListener {
    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        // A null url throws here, before the try block.
        val downloadUrl = url!!
        if (downloadUrl.startsWith("data:image/png;base64,")) {
            try {
                // Strips the data-URL prefix and decodes the rest; bad base64 or a failed save
                // ends in the catch below and is only logged.
                reader.saveImageToGallery(Base64.decode(downloadUrl.substringAfter("data:image/png;base64,", downloadUrl), Base64.DEFAULT))
            } catch (e: Exception) {
                AppLogger.Logger2.error(e, "[IMAGE DOWNLOAD] Failed to process image download")
            }
        }
    }
}
