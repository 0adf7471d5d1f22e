/*
 * Feeds one of two flows into ReviewFragment's views, chosen by kind. Kind 0 treats each value as
 * a review list: it sorts the list, submits it to the adapter and toggles the empty state. Any
 * other kind treats the value as a nullable ReviewMeta and fills the average score, the rating bar
 * and the count text.
 */
package app.review.ui

import app.media.RecordComparator
import app.review2.Review
import app.review2.ReviewMeta
import com.ralravik.eclass.R
import kotlinx.coroutines.flow.FlowCollector
import app.background.ViewUtils

class ReviewCollector(
    private val owner: ReviewFragment,
    private val kind: Int,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        val kind1 = kind
        val owner1 = owner
        when (kind1) {
            0 -> {
                // reviews flow
                val rawList = value as List<Review>
                // The same sorted list goes to the adapter and to both visibility checks, so the
                // empty view and the list never show together.
                val sorted = rawList.sortedWith(RecordComparator(8))
                owner1.reviewAdapter.submitList(sorted, null)

                // Throws IllegalStateException if a value arrives while the fragment has no
                // binding.
                val binding = checkNotNull(owner1.binding)
                ViewUtils.setVisible(binding.emptyView, sorted.isEmpty())
                ViewUtils.setVisible(binding.recyclerView, sorted.isNotEmpty())
            }
            else -> {
                // summary flow
                val summary = value as ReviewMeta?
                val binding = checkNotNull(owner1.binding)

                // A null summary or a null average shows "0.0" and an empty rating bar.
                binding.averageScoreText.text = summary?.averageStarRating?.toString() ?: "0.0"
                binding.headerRatingBar.rating = summary?.averageStarRating?.toFloat() ?: 0f

                // With no summary the count falls back to 0, so the format string always receives
                // a number.
                val count = summary?.totalReviews ?: 0
                binding.totalRatingText.text = owner1.getString(R.string.elpr_average_ratings_format, count)
            }
        }
    }
}
