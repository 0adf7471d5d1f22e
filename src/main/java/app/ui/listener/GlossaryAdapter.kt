/*
 * Builds glossary list rows. onCreateViewHolder inflates the item layout, finds the description,
 * title and TTS button, and wraps them in a HeaderBinding held by a GlossaryViewHolder.
 * onBindViewHolder fills that binding from a GlossaryTerm and attaches ClickHandler listeners:
 * code 0 on the row root and code 1 on the TTS button.
 */
package app.ui.listener

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.glossary.GlossaryAction
import com.ralravik.eclass.R
import vocabulary.GlossaryTerm
import ui.HeaderBinding
import app.background.ViewUtils

/**
 * Submitted lists must hold only GlossaryTerm items, because both onBindViewHolder and the type-0
 * diff callback cast every item to it.
 */
class GlossaryAdapter(
    val ttsEnabled: Boolean,
    @JvmField val onItemClicked: GlossaryAction,
    @JvmField val onItemTtsClicked: GlossaryAction,
) :
    ListAdapter<Any, RecyclerView.ViewHolder>(GlossaryDiffCallback(0)) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.elpr_item_glossary, parent, false)
        // Id of the first child view that could not be found
        var missingId = R.id.description
        // The lookups are chained, and missingId is updated before each one, so the exception
        // below names the first view that is absent.
        val description = ViewBindings.findChildViewById<TextView>(view, R.id.description)
        if (description != null) {
            missingId = R.id.title
            val title = ViewBindings.findChildViewById<TextView>(view, R.id.title)
            if (title != null) {
                missingId = R.id.ttsButton
                val ttsButton = ViewBindings.findChildViewById<ImageButton>(view, R.id.ttsButton)
                if (ttsButton != null) {
                    // The layout's root must be a ConstraintLayout, or this cast throws.
                    val binding = HeaderBinding(view as ConstraintLayout, description, title, ttsButton)
                    return GlossaryViewHolder(this, binding)
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val glossaryHolder = holder as GlossaryViewHolder
        val item = getItem(position) as GlossaryTerm

        glossaryHolder.binding.apply {
            // For example, term "atom" that is a noun shows "atom (NOUN)".
            titleView.text = "${item.term} (${item.partOfSpeech.name})"
            subtitleView.text = item.definition
            // ttsEnabled is fixed when the adapter is built, so every row gets the same button
            // visibility.
            ViewUtils.setVisible(actionView, glossaryHolder.adapter.ttsEnabled)

            // The listeners are recreated on each bind, so a recycled row reports its current item
            // and not the one it showed before.
            root.setOnClickListener(ClickHandler(glossaryHolder.adapter, item, 0))
            actionView.setOnClickListener(ClickHandler(glossaryHolder.adapter, item, 1))

        }
    }
}
