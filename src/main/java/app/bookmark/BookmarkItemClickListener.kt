/*
 * Forwards a tap on a bookmark row to the adapter's handlers: action 0 sends the row's bookmark to
 * the open handler, any other value to the delete handler.
 */
package app.bookmark

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BookmarkItemClickListener(
    private val holder: BookmarkViewHolder,
    private val adapter: BookmarkAdapter,
    private val action: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // The position is read at click time, and taps on a holder without one are
                // ignored.
                val position = holder.bindingAdapterPosition
                // -1 means the holder has no adapter position
                if (position != RecyclerView.NO_POSITION) {
                    adapter.onBookmarkClick(adapter.currentList[position])
                }
            }
            else -> {
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    adapter.onDeleteClick(adapter.currentList[position])
                }
            }
        }
    }
}
