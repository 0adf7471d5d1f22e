/*
 * Tells DiffUtil how to compare list items of one kind, chosen by itemType: 0 GlossaryTerm, 1
 * EpubBookmark, 2 ListItem, 3 Review, and any other value Chapter. Items count as the same when
 * their ids match, and as unchanged when they are equal.
 */
package app.ui.listener

import androidx.recyclerview.widget.DiffUtil
import app.annotations.ListItem
import app.review2.Review
import bookmarks.sync.EpubBookmark
import reader.toc.Chapter
import vocabulary.GlossaryTerm

class GlossaryDiffCallback<T : Any>(private val itemType: Int) : DiffUtil.ItemCallback<T>() {
    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
        // Both items must be of the kind itemType selects, or the cast throws ClassCastException.
        return when (itemType) {
            0 -> (oldItem as GlossaryTerm) == (newItem as GlossaryTerm)
            1 -> (oldItem as EpubBookmark) == (newItem as EpubBookmark)
            2 -> (oldItem as ListItem) == (newItem as ListItem)
            3 -> (oldItem as Review) == (newItem as Review)
            else -> (oldItem as Chapter) == (newItem as Chapter)
        }
    }

    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean {
        return when (itemType) {
            0 -> (oldItem as GlossaryTerm).id == (newItem as GlossaryTerm).id
            1 -> (oldItem as EpubBookmark).id == (newItem as EpubBookmark).id
            2 -> (oldItem as ListItem).id == (newItem as ListItem).id
            // Every class is matched by its id.
            3 -> (oldItem as Review).id == (newItem as Review).id
            else -> (oldItem as Chapter).id == (newItem as Chapter).id
        }
    }

}
