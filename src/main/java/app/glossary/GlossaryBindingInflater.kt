/*
 * Inflates the glossary fragment layout and builds its binding, checking that each required child
 * view exists first. Attachment to the container is done by hand after inflation. Any missing ID
 * stops inflation with an exception that names the resource.
 */
package app.glossary

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.ralravik.eclass.R
import com.google.android.material.appbar.MaterialToolbar
import hk.obnelor.elibraryplusreader.databinding.ElprFragmentGlossaryBinding

object GlossaryBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> ElprFragmentGlossaryBinding {
    override fun invoke(inflater: LayoutInflater, container: ViewGroup?, attach: Boolean): ElprFragmentGlossaryBinding {
        val view = inflater.inflate(R.layout.elpr_fragment_glossary, container, false)
        // Passing attach as true with a null container throws here, because the container is
        // asserted non-null.
        if (attach) container!!.addView(view)
        val dropdownButton = ViewBindings.findChildViewById<LinearLayout>(view, R.id.dropdownButton)
            ?: missingId(view, R.id.dropdownButton)
        // The empty view and toolbar are not kept in the binding, but inflation still fails if
        // either is absent.
        ViewBindings.findChildViewById<TextView>(view, R.id.emptyView)
            ?: missingId(view, R.id.emptyView)
        val filterTextView = ViewBindings.findChildViewById<TextView>(view, R.id.filterTextView)
            ?: missingId(view, R.id.filterTextView)
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.recyclerView)
            ?: missingId(view, R.id.recyclerView)
        ViewBindings.findChildViewById<MaterialToolbar>(view, R.id.topbar)
            ?: missingId(view, R.id.topbar)
        // The layout root must be a FrameLayout; any other root type fails this cast.
        return ElprFragmentGlossaryBinding(view as FrameLayout, dropdownButton, filterTextView, recyclerView)
    }

    private fun missingId(view: View, id: Int): Nothing {
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
