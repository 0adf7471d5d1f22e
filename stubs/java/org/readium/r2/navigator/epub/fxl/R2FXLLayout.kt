// Stand-in for Readium kotlin-toolkit (not served here): the zoomable container of fixed-layout
// pages. Here a plain FrameLayout.
package org.readium.r2.navigator.epub.fxl

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class R2FXLLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
