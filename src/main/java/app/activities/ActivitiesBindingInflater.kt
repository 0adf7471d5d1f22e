/*
 * Inflates the activities screen layout and builds its binding by looking up each required child
 * view in turn. The id held in i is updated before each lookup, so when a lookup returns null the
 * thrown exception names the first view that could not be found. The explanation text and the
 * toolbar are checked but not stored in the binding, yet they must still exist for inflation to
 * succeed.
 */
package app.activities

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import dialog.BindingInflater
import app.util5.ReaderUtils
import com.ralravik.eclass.R
import com.google.android.material.appbar.MaterialToolbar
import hk.obnelor.elibraryplusreader.databinding.ElprFragmentActivitiesBinding

object ActivitiesBindingInflater : BindingInflater<ElprFragmentActivitiesBinding> {
    override fun invoke(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToParent: Boolean,
    ): ElprFragmentActivitiesBinding {
        // The layout is inflated unattached and added by hand below; if attachToParent is true the
        // container must be non-null, or the !! throws.
        val view = inflater.inflate(R.layout.elpr_fragment_activities, container, false)
        if (attachToParent) {
            container!!.addView(view)
        }
        // Tracks the id of the view being looked up, for the error message
        var i = R.id.lastAccessedText
        val lastAccessedText = ReaderUtils.findViewInChildren(view, R.id.lastAccessedText) as TextView?
        if (lastAccessedText != null) {
            i = R.id.progressText
            val progressText = ReaderUtils.findViewInChildren(view, R.id.progressText) as TextView?
            if (progressText != null) {
                i = R.id.readingProgressExplanationText
                if (ReaderUtils.findViewInChildren(view, R.id.readingProgressExplanationText) as TextView? != null) {
                    i = R.id.readingTimeText
                    val readingTimeText = ReaderUtils.findViewInChildren(view, R.id.readingTimeText) as TextView?
                    if (readingTimeText != null) {
                        i = R.id.topbar
                        if (ReaderUtils.findViewInChildren(view, R.id.topbar) as MaterialToolbar? != null) {
                            i = R.id.totalViewsText
                            val totalViewsText = ReaderUtils.findViewInChildren(view, R.id.totalViewsText) as TextView?
                            if (totalViewsText != null) {
                                // The root is cast to FrameLayout, so the layout's root element
                                // must be one; otherwise a ClassCastException is thrown instead of
                                // the missing-view error.
                                return ElprFragmentActivitiesBinding(
                                    view as FrameLayout,
                                    lastAccessedText,
                                    progressText,
                                    readingTimeText,
                                    totalViewsText
                                )
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup failed; i still holds the id of that lookup, so the message
        // names that view's resource.
        val resourceName = view.resources.getResourceName(i)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
