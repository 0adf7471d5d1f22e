/*
 * Forwards each WebView console message to AppLogger, choosing the log level from the message
 * level and prefixing it with the source and line.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.webkit.WebChromeClient
import logging.AppLogger

class ConsoleLogChromeClient : WebChromeClient() {
    override fun onConsoleMessage(message: android.webkit.ConsoleMessage): Boolean {
        val logged = "WebView Console (${message.sourceId()}:${message.lineNumber()}): ${message.message()}"
        when (message.messageLevel()) {
            android.webkit.ConsoleMessage.MessageLevel.ERROR -> AppLogger.logger.error(logged)
            android.webkit.ConsoleMessage.MessageLevel.WARNING -> AppLogger.logger.warn(logged)
            else -> AppLogger.logger.debug(logged)
        }
        // Returning true tells the WebView the client has handled the message.
        return true
    }
}
