package app.chapter

import android.content.res.ColorStateList
import app.ui.base.ItemViewHolder
import ui.HeaderBinding

class ChapterViewHolder(
    val owner: ChapterAdapter,
    binding: HeaderBinding
) : ItemViewHolder(binding.root) {
    val binding: HeaderBinding = binding
    /**
     * Captured once at creation so every rebind can reapply the title's original colors.
     */
    val defaultTextColors: ColorStateList = binding.bookBackCover.textColors
}
