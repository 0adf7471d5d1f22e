/*
 * Binds each Review into a list row: the author name is picked by the device language, the message
 * is hidden when empty, and the stars, date and like count are shown. The like icon and count
 * color follow isLiked, and each bind attaches a fresh ClickHandler carrying the adapter and that
 * review.
 */
package app.review

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.review2.Review
import app.ui.listener.GlossaryDiffCallback
import com.ralravik.eclass.R
import format.DateFormatter
import extensions.setVisible
import hk.obnelor.elibraryplusreader.databinding.ElprItemReviewBinding
import java.util.Locale

class ReviewAdapter(
  val onItemLikeClicked: (Review, Boolean) -> Unit,
) : ListAdapter<Review, ReviewViewHolder>(GlossaryDiffCallback(3)) {

  override fun onBindViewHolder(holder: ReviewViewHolder, position: Int) {
    val review = getItem(position)
    holder.binding.run {
      // Only a default-locale language of exactly "zh" shows nameZh; any other language, such as
      // "en" or "fr", falls back to nameEn.
      autherText.text =
        if (Locale.getDefault().language == "zh") review.nameZh
        else review.nameEn
      messageText.text = review.content
      messageText.setVisible(review.content.isNotEmpty())
      rating.rating = review.stars.toFloat()
      dateText.text = DateFormatter.format(review.date, "yyyy-MM-dd HH:mm:ss")

      likeCountText.text = review.likes.toString()
      // Both branches set the icon and the color because rows are recycled, and a row would
      // otherwise keep the previous review's look.
      if (review.isLiked) {
        likeButton.setImageResource(R.drawable.elpr_ic_liked)
        likeCountText.setTextColor(likeCountText.context.getColor(R.color.elpr_color_theme))
      } else {
        likeButton.setImageResource(R.drawable.elpr_ic_like)
        likeCountText.setTextColor(likeCountText.context.getColor(R.color.elpr_color_grey66))
      }
      // The listener is replaced on every bind so a recycled row acts on the review it now shows.
      likeButton.setOnClickListener(ClickHandler(0, holder.adapter, review))
    }

  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewViewHolder {
    val layoutInflater = LayoutInflater.from(parent.context)
    // Passing this adapter lets the holder give it back as holder.adapter when binding.
    return ReviewViewHolder(
      this,
      ElprItemReviewBinding.inflate(layoutInflater, parent, false)
    )
  }
}
