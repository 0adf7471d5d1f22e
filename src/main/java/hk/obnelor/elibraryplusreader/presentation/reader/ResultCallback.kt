/*
 * Shared ValueCallback whose kind decides what first and second must hold. Kind 0 checks whether
 * the page's reported docHref matches an expected href and reports a Boolean. Other kinds pass the
 * WebView, a Function0 and the raw result to R2EpubPageFragment.G.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import app.util2.CommonUtils.lastPathSegment
import android.webkit.ValueCallback
import android.webkit.WebView
import app.util2.CommonUtils
import org.json.JSONObject
import org.readium.r2.navigator.pager.R2EpubPageFragment

class ResultCallback(private val kind: Int, private val first: Any, private val second: Any) :
  ValueCallback<String> {
  @Suppress("UNCHECKED_CAST")
  override fun onReceiveValue(value: String?) {
    when (kind) {
      0 -> {
        val cb = first as (Boolean) -> Unit
        val expected = second as String
        try {
          // Only the lastPathSegment of each href is compared, not the full paths. A missing
          // docHref is read as an empty string. Null, empty or unparsable results report false.
          if (value != null && value != "null" && value.isNotEmpty()) {
            val cleanJson = value.removePrefix("\"")
              .removeSuffix("\"")
              .replace("\\\"", "\"")
            cb.invoke(
              (
                JSONObject(cleanJson).optString("docHref", "")
              ).lastPathSegment() == expected.lastPathSegment()
            )
          } else cb.invoke(false)
        } catch (_: Exception) {
          cb.invoke(false)
        }
      }
      else -> R2EpubPageFragment.G(
        first as WebView,
        second as Function0<Unit>,
        value
      )
    }
  }
}
