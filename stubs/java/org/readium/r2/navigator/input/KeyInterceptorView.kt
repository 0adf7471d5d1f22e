// Stand-in for Readium kotlin-toolkit (not served here): the view that wraps a navigator to see
// its key events first. Here a plain FrameLayout handing keys on to its child.
package org.readium.r2.navigator.input

import android.content.Context
import android.widget.FrameLayout

class KeyInterceptorView(context: Context) : FrameLayout(context)
