/*
 * Single ValueCallback that decodes a JSON object returned by page scripts and hands a Pair to the
 * caller's function. kind chooses the payload: 0 for image key lists, 1 for audio sources, and any
 * other value for page text. includeSecondPage decides how second-page data is used. Empty, null
 * or unparsable results fall back to empty lists or null values.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.webkit.ValueCallback
import logging.AppLogger
import app.background.ViewUtils
import org.json.JSONObject
import org.json.JSONTokener

class ReaderJsResultParser(
  private val includeSecondPage: Boolean,
  private val callback: Function1<*, *>,
  private val kind: Int
) : ValueCallback<String> {
  @Suppress("UNCHECKED_CAST")
  override fun onReceiveValue(value: String?) {
    when (kind) {
      0 -> {
        // kind decides the callback's expected type. This cast is unchecked because of erasure, so
        // a mismatch shows up only when the callback is invoked.
        val cb = callback as (Pair<List<String>, List<String>>) -> Unit
        val emptyPair = Pair(emptyList<String>(), emptyList<String>())
        try {
          if (value != null && value != "null" && value.isNotEmpty()) {
            // evaluateJavascript delivers a returned JS string as a quoted JSON literal, e.g.
            // "{\"imagesFirstPage\":[\"a\"]}". Stripping the outer quotes and unescaping quotes
            // and backslashes gives the raw object text. An object returned directly arrives
            // unquoted and passes through unchanged.
            val cleanJson = if (value.startsWith("\"") && value.endsWith("\"")) {
              value.removePrefix("\"")
                .removeSuffix("\"")
                .replace("\\\"", "\"")
                .replace("\\\\", "\\")
            } else value

            val json = JSONObject(cleanJson)
            // optJSONArray gives null for an absent key, which leaves that list empty.
            val firstPageImageKeys = json.optJSONArray("imagesFirstPage")
            val secondPageImageKeys = json.optJSONArray("imagesSecondPage")

            val firstPageList = mutableListOf<String>()
            val secondPageList = mutableListOf<String>()

            if (firstPageImageKeys != null) {
              for (i in 0 until firstPageImageKeys.length()) firstPageList.add(firstPageImageKeys.getString(i))
            }

            // Second-page keys are dropped unless includeSecondPage is set, so a single-page
            // layout gets an empty second list.
            if (secondPageImageKeys != null && includeSecondPage) {
              for (i in 0 until secondPageImageKeys.length()) secondPageList.add(secondPageImageKeys.getString(i))
            }

            cb.invoke(Pair(firstPageList, secondPageList))
          } else {
            cb.invoke(emptyPair)
          }
        } catch (e: Exception) {
          AppLogger.logger.d(e, ViewUtils.concatTwo("[ReaderJSHelper] Error parsing visible images result: ", value.toString()))
          cb.invoke(emptyPair)
        }
      }
      1 -> {
        val cb = callback as ReaderActionCallback
        try {
          if (value != null && value != "null" && value.isNotEmpty()) {
            val cleanJson = if (value.startsWith("\"") && value.endsWith("\"")) {
              value.removePrefix("\"").removeSuffix("\"").replace("\\\"", "\"").replace("\\\\", "\\")
            } else value
            val json = JSONObject(cleanJson)
            // With includeSecondPage the pair puts the second page first:
            // {"audioSrcFirstPage":"a.mp3","audioSrcSecondPage":"b.mp3"} gives ("b.mp3","a.mp3"),
            // and otherwise ("a.mp3","b.mp3"). Missing keys become empty strings, not null.
            if (includeSecondPage) {
              cb.invoke(Pair(json.optString("audioSrcSecondPage", ""), json.optString("audioSrcFirstPage", "")))
            } else {
              cb.invoke(Pair(json.optString("audioSrcFirstPage", ""), json.optString("audioSrcSecondPage", "")))
            }
          } else {
            // A null or empty result reports (null, null), unlike missing keys, which give empty
            // strings.
            cb.invoke(Pair(null, null))
          }
        } catch (_: Exception) {
          // Report no audio sources on parse error
          cb.invoke(Pair(null, null))
        }
      }
      else -> {
        val cb = callback as ReaderActionCallback
        try {
          // A null value makes value!! throw inside the try, so it also ends as (null, null)
          // through the catch.
          if (value != "null" && value!!.isNotEmpty()) {
            val jsonString = if (value.startsWith("\"") && value.endsWith("\"")) {
              // JSONTokener decodes the quoted literal with full JSON escape handling.
              JSONTokener(value).nextValue() as String
            } else value
            val json = JSONObject(jsonString)
            // Empty or missing text becomes null. For example,
            // {"textFirstPage":"Hi","textSecondPage":"Yo"} without includeSecondPage gives ("Hi",
            // null).
            val firstPageText = json.optString("textFirstPage", "").ifEmpty { null }
            val secondPageText =
              json.optString("textSecondPage", "").let { if (it.isNotEmpty() && includeSecondPage) it else null }
            cb.invoke(Pair(firstPageText, secondPageText))
          } else {
            cb.invoke(Pair(null, null))
          }
        } catch (e: Exception) {
          AppLogger.logger.d(e, ViewUtils.concatTwo("[ReaderJSHelper] Error parsing result: ", value.toString()))
          cb.invoke(Pair(null, null))
        }
      }
    }
  }
}
