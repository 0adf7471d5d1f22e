/*
 * Holds the review adapter and the inflated item binding for one review row.
 */
package app.review

import androidx.recyclerview.widget.RecyclerView
import hk.obnelor.elibraryplusreader.databinding.ElprItemReviewBinding

class ReviewViewHolder(val adapter: ReviewAdapter, val binding: ElprItemReviewBinding) : RecyclerView.ViewHolder(binding.root) {
}
