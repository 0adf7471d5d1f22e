/*
 * Holds one glossary row's binding and the adapter that created it.
 */
package app.ui.listener

import androidx.recyclerview.widget.RecyclerView
import ui.HeaderBinding

class GlossaryViewHolder(val adapter: GlossaryAdapter, val binding: HeaderBinding) :
    RecyclerView.ViewHolder(binding.root)
