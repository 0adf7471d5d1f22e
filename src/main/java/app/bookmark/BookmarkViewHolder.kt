/*
 * Holds one bookmark row's binding and attaches its two click listeners once, when the holder is
 * created.
 */
package app.bookmark

import androidx.recyclerview.widget.RecyclerView.ViewHolder
import ui.BookmarkItemBinding

class BookmarkViewHolder(
    val adapter: BookmarkAdapter,
    val binding: BookmarkItemBinding
) : ViewHolder(binding.root) {

    init {
        binding.root.setOnClickListener(BookmarkItemClickListener(this, adapter, 0))
        binding.deleteButton.setOnClickListener(BookmarkItemClickListener(this, adapter, 1))
    }
}
