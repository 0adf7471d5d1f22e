// Stand-in for Readium kotlin-toolkit (not served here): the navigator of image publications.
package org.readium.r2.navigator.image

import androidx.fragment.app.Fragment

class ImageNavigatorFragment : Fragment() {

    /** Tap listener of the navigator, if the app set one. */
    var onTap: ((Float, Float) -> Boolean)? = null

    companion object {
        /** Tap at ([x], [y]) on the image: handed to the tap listener. */
        @JvmStatic
        fun D(fragment: ImageNavigatorFragment, x: Float, y: Float): Boolean = fragment.onTap?.invoke(x, y) ?: false
    }
}
