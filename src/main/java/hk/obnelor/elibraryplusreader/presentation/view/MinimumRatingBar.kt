package hk.obnelor.elibraryplusreader.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.ralravik.eclass.R
import androidx.appcompat.widget.AppCompatRatingBar
import logging.AppLogger

/**
 * A custom rating bar that enforces a minimum rating of 1 star.
 * This prevents users from setting the rating to 0.
 */
internal class MinimumRatingBar(context: Context, attrs: AttributeSet?) :
    AppCompatRatingBar(context, attrs, android.R.attr.ratingBarStyle) {
    init {
        // The bar starts at full marks until the user touches it.
        rating = 5f //  default value
        progressTintList = context.getColorStateList(R.color.elpr_yellow)
        secondaryProgressTintList =
            context.getColorStateList(R.color.elpr_rating_background_color)
        progressBackgroundTintList = context.getColorStateList(R.color.elpr_rating_background_color)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                // Log the rating when touch is released
                AppLogger.Logger2.log("RatingBar ACTION_UP event, with rating: $rating")
                // This runs before the clamp, so click handling sees the rating as it was on
                // release.
                super.performClick()

                // The superclass applies the release point and finishes tracking first.
                val handled = super.onTouchEvent(event)

                // If the rating is below 1, set it to 1
                if (rating < 1f) {
                    rating = 1f
                }
                // Clamping after the superclass means the release point cannot leave the
                // rating below 1.
                return handled
            }

            MotionEvent.ACTION_MOVE -> {
                // Calculate where the rating would be set based on touch position
                val lastX = event.x
                // Calculate the rating based on the touch position and star dimensions
                val starWidth = (width - paddingLeft - paddingRight) / numStars
                // For example, a 500 px bar with 25 px side padding and 5 stars gives starWidth 90
                // (integer division), so a touch at x = 70 gives (70 - 25) / 90 = 0.5 and is
                // clamped to 1.
                val ratingValue = (lastX - paddingLeft) / starWidth
                if (ratingValue < 1f) {
                    AppLogger.Logger2.log("startRating below 1: $ratingValue, preventing update")
                    rating = 1f

                    // Consuming the move stops the superclass from applying the sub-1 position
                    // over the clamped value.
                    return true
                }
            }
        }
        return super.onTouchEvent(event)
    }
}
