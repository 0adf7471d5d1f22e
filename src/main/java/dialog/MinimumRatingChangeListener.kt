package dialog

import android.widget.RatingBar

internal class MinimumRatingChangeListener(private val owner: ReviewDialogFragment) : RatingBar.OnRatingBarChangeListener {
    override fun onRatingChanged(ratingBar: RatingBar?, v: Float, flag: Boolean) {
        // Keeps the rating at one star or more
        if (v < 1f) owner.binding!!.ratingBar.rating = 1f
        // Runs after any clamp so the submit state sees the corrected rating.
        owner.updateSubmitEnabled()
    }
}
