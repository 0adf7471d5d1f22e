/*
 * Feeds SearchResult items into RecyclerView rows through ListAdapter, which compares each new
 * list with DIFF so that only changed rows rebind. Night mode is fixed when the adapter is built
 * and applied to both text views on every bind.
 */
package results

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.ralravik.eclass.R
import search.SearchResult

/**
 * Rows of the reader's search screen: the chapter title and the text around the match. In night
 * mode the text is light on the dark page. A tap hands the result to [onResultClick].
 */
class SearchResultAdapter(
    private val isNightMode: Boolean,
    private val onResultClick: (SearchResult) -> Unit,
) : ListAdapter<SearchResult, SearchResultAdapter.ViewHolder>(DIFF) {

    /**
     * Looks the two text views up once per holder, not on every bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val chapterTitleText: TextView = view.findViewById(R.id.chapterTitleText)
        val snippetText: TextView = view.findViewById(R.id.snippetText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.elpr_item_search_result, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val result = getItem(position)
        holder.chapterTitleText.text = result.chapterTitle
        holder.snippetText.text = result.snippet
        // Both branches set a colour, so a recycled row always gets white or black to match the
        // adapter's mode.
        val textColor = if (isNightMode) Color.WHITE else Color.BLACK
        holder.chapterTitleText.setTextColor(textColor)
        holder.snippetText.setTextColor(textColor)
        // A new listener on each bind captures this row's result, so a recycled view never reports
        // the item it showed before.
        holder.itemView.setOnClickListener { onResultClick(result) }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<SearchResult>() {
            // Two rows are the same match when their locators are equal; their contents are then
            // compared with equals.
            override fun areItemsTheSame(oldItem: SearchResult, newItem: SearchResult) =
                oldItem.locator == newItem.locator
            override fun areContentsTheSame(oldItem: SearchResult, newItem: SearchResult) =
                oldItem == newItem
        }
    }
}
