/*
 * Receives download requests from WebView JavaScript as JSON and passes their filePath and
 * fileName on to the fragment's handleDownload.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.webkit.JavascriptInterface
import logging.AppLogger
import org.json.JSONObject

class DownloadInterface(@JvmField val fragment: ReaderFragment) {

    @JavascriptInterface
    fun onDownloadFile(jsonData: String) {
        try {
            val json = JSONObject(jsonData) // Parse the JSON data from JavaScript
            // Missing keys become empty strings; malformed JSON or an exception from
            // handleDownload is only logged, never rethrown to JavaScript.
            val filePath = json.optString("filePath", "")
            val fileName = json.optString("fileName", "")

            AppLogger.logger.info("[Download] File path: $filePath, File name: $fileName")

            fragment.handleDownload(filePath, fileName)
        } catch (e: Exception) {
            AppLogger.logger.error(e, "Error handling download request: $jsonData")
        }
    }

}
