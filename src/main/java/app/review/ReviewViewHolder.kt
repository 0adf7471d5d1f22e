package app.review

import androidx.recyclerview.widget.RecyclerView
import ui.BookmarkPaletteBinding

/**
 * Holds only the adapter and the binding; the item view is binding.root.
 */
class ReviewViewHolder(val adapter: ReviewAdapter, val binding: BookmarkPaletteBinding) : RecyclerView.ViewHolder(binding.root) {
}
