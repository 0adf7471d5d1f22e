// Stand-in for Readium kotlin-toolkit (not served here): the pager of resource fragments. Here a
// plain ViewPager.
package org.readium.r2.navigator.pager

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class R2ViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)
