/*
 * Reader WebView that enables content debugging only in debuggable builds, fixes text zoom at 100
 * percent, grabs focus on touch, and registers JavaScript bridges that page scripts reach by name.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebView
import app.reader.ReaderViewModel

class CustomWebView(
        context: Context,
        attrs: AttributeSet?
) : WebView(context, attrs, 0) {

  var pageToGoCallback: ((Int) -> Unit)? = null

  init {
    // The FLAG_DEBUGGABLE bit decides this setting, which is process-wide and applies to every
    // WebView.
    setWebContentsDebuggingEnabled(
      (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    )
    settings.textZoom = 100
    isFocusable = true
    isFocusableInTouchMode = true
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    if (event.action == MotionEvent.ACTION_DOWN) {
      // Focus is requested once per gesture, before the WebView handles the touch.
      if (!hasFocus()) requestFocus()
    }
    return super.onTouchEvent(event)
  }

  fun setOnPageToGoCallback(callback: (Int) -> Unit) {
    this.pageToGoCallback = callback
    val pageJsBridge = PageJsBridge(this)
    addJavascriptInterface(pageJsBridge, "AndroidPageToGo")
  }

  @Suppress("UNUSED_PARAMETER")
  fun setViewModel(viewModel: ReaderViewModel) {
    addJavascriptInterface(ConsoleLogBridge(), "Android")
  }
}
