/*
 * Logs a WebView's returned HTML string for any kind other than 0 and 1, after turning escaped
 * newlines and less-than signs back into real characters; kinds 0 and 1 do nothing with the value.
 */
package com.ralravik.eclass.incentiveScheme2

import android.webkit.ValueCallback
import com.ralravik.eclass.includes.MyApplication
import logging.AppLogger

class DoubleTapHtmlCallback(kind: Int) : ValueCallback<String> {
    val kind: Int = kind

    @Override
    override fun onReceiveValue(html: String?) {
        when (kind) {
            0 -> { val _tag = MyApplication.logTag }
            1 -> { }
            2 -> {
                // A null value throws here through the !! operator.
                val cleaned = html!!
                    .replace("\\n", "\n")
                    .replace("\\u003C", "<")
                AppLogger.Logger2.debug("[DoubleTap] WebView HTML:\n" + cleaned)
            }
            else -> {
                val cleaned = html!!
                    .replace("\\n", "\n")
                    .replace("\\u003C", "<")
                AppLogger.Logger2.debug("[DoubleTap] WebView HTML:\n" + cleaned)
            }
        }
    }
}
