/*
 * Holds one chapter row's binding and its adapter, and captures the title's text colours at
 * creation so each bind can restore them.
 */
package app.chapter

import android.content.res.ColorStateList
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import ui.HeaderBinding

class ChapterViewHolder(
    val owner: ChapterAdapter,
    binding: HeaderBinding
) : ViewHolder(binding.root) {
    val binding: HeaderBinding = binding
    val defaultTextColors: ColorStateList = binding.subtitleView.textColors
}
