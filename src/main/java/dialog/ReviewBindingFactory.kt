package dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.ralravik.eclass.R
import hk.obnelor.elibraryplusreader.presentation.view.MinimumRatingBar
import ui.ReviewBinding

/**
 * Inflates the review layout, checks its required views in a fixed order, and builds the binding.
 */
internal object ReviewBindingFactory : BindingInflater<ReviewBinding> {
    /**
     * @param inflater The LayoutInflater object that can be used to inflate
     * any views in the layout.
     * @param container The parent view that the inflated view should be attached to,
     * if attachToParent is set to true.
     * This value may be null.
     * @param attachToParent Whether to attach the inflated layout to the parent container.
     * If false, the layout is inflated but not attached.
     * @return The binding for the inflated layout.
     */
    override fun invoke(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean): ReviewBinding {
        // Never attached by the inflater itself; attachment happens only through the explicit
        // addView below.
        val root = inflater.inflate(R.layout.elpr_dialog_review, container, false)
        // container must be non-null whenever attachToParent is true, or this throws.
        if (attachToParent) container!!.addView(root)
        // Id of the required view that was looked up last, reported when it is missing
        var missingId = R.id.cancelButton
        // Each lookup runs only after the previous view was found, so missingId reports the first
        // absent one.
        val cancelButton = ViewBindings.findChildViewById<android.view.View>(root, R.id.cancelButton) as AppCompatButton?
        if (cancelButton != null) {
            missingId = R.id.doneButton
            val doneButton = ViewBindings.findChildViewById<android.view.View>(root, R.id.doneButton) as AppCompatButton?
            if (doneButton != null) {
                missingId = R.id.ratingBar
                val ratingBar = ViewBindings.findChildViewById<android.view.View>(root, R.id.ratingBar) as MinimumRatingBar?
                if (ratingBar != null) {
                    missingId = R.id.reviewEditText
                    val reviewEditText = ViewBindings.findChildViewById<android.view.View>(root, R.id.reviewEditText) as EditText?
                    if (reviewEditText != null) {
                        missingId = R.id.titleText
                        val titleText = ViewBindings.findChildViewById<android.view.View>(root, R.id.titleText) as TextView?
                        if (titleText != null) {
                            return ReviewBinding(root as ConstraintLayout, cancelButton, doneButton, ratingBar, reviewEditText)
                        }
                    }
                }
            }
        }
        // Resolves the id to its full resource name, in the form package:id/ratingBar, for the
        // error message.
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
