/*
 * Builds a ReviewFragmentBinding by inflating the elpr_fragment_review layout and looking up seven
 * child views by ID. Inflation always passes false for attachment, and the view is added to the
 * parent by hand afterwards when attachToParent is true. Each lookup throws NullPointerException
 * naming the missing resource, so a layout that lacks any required ID fails during inflation
 * rather than on first use. The root view is cast to FrameLayout, so the layout's root must be one
 * or the cast throws.
 */
package app.review.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.ralravik.eclass.R
import com.google.android.material.appbar.MaterialToolbar
import ui.ReviewFragmentBinding

/**
 * Inflate [ReviewFragmentBinding] from layout ID: elpr_fragment_review.
 */
val ReviewBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> ReviewFragmentBinding = { inflater, parent, attachToParent ->
    val view = inflater.inflate(R.layout.elpr_fragment_review, parent, false)
    if (attachToParent) {
        // When attachToParent is true the parent must be non-null, or the !! throws here. Adding
        // the view afterwards keeps the inflated view as the result instead of the parent.
        parent!!.addView(view)
    }

    val addButton = ViewBindings.findChildViewById<AppCompatImageButton>(view, R.id.addButton)
        ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.addButton))

    val averageScoreText = ViewBindings.findChildViewById<TextView>(view, R.id.averageScoreText)
        ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.averageScoreText))

    val emptyView = ViewBindings.findChildViewById<TextView>(view, R.id.emptyView)
        ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.emptyView))

    val headerRatingBar = ViewBindings.findChildViewById<RatingBar>(view, R.id.headerRatingBar)
        ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.headerRatingBar))

    val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.recyclerView)
        ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.recyclerView))

    val topBar = ViewBindings.findChildViewById<MaterialToolbar>(view, R.id.topbar)
        ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.topbar))

    val totalRatingText = ViewBindings.findChildViewById<TextView>(view, R.id.totalRatingText)
        ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.totalRatingText))

    ReviewFragmentBinding(
        view as FrameLayout,
        addButton,
        averageScoreText,
        emptyView,
        headerRatingBar,
        recyclerView,
        totalRatingText,
    )
}
