// Stand-in for Readium kotlin-toolkit (not served here): the fragment of a fixed-layout page.
package org.readium.r2.navigator.pager

import android.view.View
import androidx.fragment.app.Fragment

class R2FXLPageFragment : Fragment() {
    companion object {
        /** Long click on a fixed-layout page: consumed, as such pages offer no text selection. */
        @JvmStatic
        fun D(view: View): Boolean = true
    }
}
