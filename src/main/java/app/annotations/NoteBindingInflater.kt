/*
 * Inflates the notes fragment layout and gathers its required child views into a
 * ReaderControlsBinding. Each lookup first stores its id in missingId. When a view is absent, the
 * run block exits early and the id left there names the missing view in the thrown exception. The
 * search bar child is wrapped in its own SearchBarBinding.
 */
package app.annotations

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.ralravik.eclass.R
import hk.obnelor.elibraryplusreader.utils.ToggleButton
import ui.ReaderControlsBinding
import ui.SearchBarBinding

/**
 * Builds ReaderControlsBinding by hand, with the same contract as a generated view binding's
 * inflate.
 */
object NoteBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> ReaderControlsBinding {

    override fun invoke(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean,
    ): ReaderControlsBinding {
        // The layout is inflated without attaching, so parent only supplies layout params. It is
        // added by hand only when attachToParent is set, and parent must then be non-null.
        val rootView = inflater.inflate(R.layout.elpr_fragment_note, parent, false)
        if (attachToParent) {
            parent!!.addView(rootView)
        }
        // id of the required view that is looked up next, reported if it is missing
        var missingId = R.id.addNoteButton
        // run is inline, so return@run only leaves this block. A missing emptyView, for example,
        // jumps to the throw with missingId still set to R.id.emptyView, while the return below
        // exits invoke with the finished binding.
        run {
            val addNoteButton = ViewBindings.findChildViewById<AppCompatImageButton>(
                rootView,
                R.id.addNoteButton
            ) ?: return@run
            missingId = R.id.dropdownButton
            val dropdownButton = ViewBindings.findChildViewById<LinearLayout>(
                rootView,
                R.id.dropdownButton
            ) ?: return@run
            missingId = R.id.emptyView
            val emptyView = ViewBindings.findChildViewById<TextView>(rootView, R.id.emptyView)
                ?: return@run
            missingId = R.id.filterButtonsLayout
            val filterButtonsLayout = ViewBindings.findChildViewById<LinearLayout>(
                rootView,
                R.id.filterButtonsLayout
            ) ?: return@run
            missingId = R.id.filterHighlightButton
            val filterHighlightButton =
                ViewBindings.findChildViewById<ToggleButton>(rootView, R.id.filterHighlightButton)
                    ?: return@run
            missingId = R.id.filterNoteButton
            val filterNoteButton =
                ViewBindings.findChildViewById<ToggleButton>(rootView, R.id.filterNoteButton)
                    ?: return@run
            missingId = R.id.filterTextView
            val filterTextView =
                ViewBindings.findChildViewById<TextView>(rootView, R.id.filterTextView)
                    ?: return@run
            missingId = R.id.filterUnderlineButton
            val filterUnderlineButton =
                ViewBindings.findChildViewById<ToggleButton>(rootView, R.id.filterUnderlineButton)
                    ?: return@run
            missingId = R.id.recyclerView
            val recyclerView =
                ViewBindings.findChildViewById<RecyclerView>(rootView, R.id.recyclerView)
                    ?: return@run
            missingId = R.id.search_bar
            val searchBarView = ViewBindings.findChildViewById<View>(rootView, R.id.search_bar)
                ?: return@run
            val searchBinding = SearchBarBinding.bind(searchBarView)
            // The root is cast to FrameLayout, so a layout with any other root type throws
            // ClassCastException here.
            return ReaderControlsBinding(
                rootView as FrameLayout,
                addNoteButton,
                dropdownButton,
                emptyView,
                filterButtonsLayout,
                filterHighlightButton,
                filterNoteButton,
                filterTextView,
                filterUnderlineButton,
                recyclerView,
                searchBinding,
            )
        }
        // getResourceName turns the numeric id into its package:type/name form for the message.
        val resourceName = rootView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
