package app.pager

import androidx.viewpager2.widget.ViewPager2

/**
 * The accessibility actions of a pager: moving to the page before or after the current one.
 */
class PageAccessibilityDelegate(@JvmField val viewPager: ViewPager2)
