/*
 * Lets page JavaScript call log, which writes each message to AppLogger prefixed with "JS: ".
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.webkit.JavascriptInterface
import logging.AppLogger

class ConsoleLogBridge {
    @JavascriptInterface
    public fun log(message: String) {
        AppLogger.log("JS: $message")
    }
}
