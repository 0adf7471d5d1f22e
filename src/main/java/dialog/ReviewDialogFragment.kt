/*
 * Review dialog at full screen width. Rating and review text both feed updateSubmitEnabled, and
 * the done button hands both values to callback.
 */
package dialog

import android.os.Bundle
import android.view.View
import app.review.ui.ReviewActionHandler
import ui.ReviewBinding

internal class ReviewDialogFragment : BaseBindingDialogFragment<ReviewBinding>(ReviewBindingFactory, 1F) {

    /**
     * Must be set before done is pressed, or the lateinit access throws.
     */
    lateinit var callback: ReviewActionHandler

    /**
     * Done is enabled only with a positive rating and a review that is not blank after trimming.
     */
    fun updateSubmitEnabled() {
        binding!!.doneButton.isEnabled = (binding!!.ratingBar.rating > 0 && binding!!.reviewEditText.text.toString().trim().length > 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.ratingBar.rating = 50F

        binding!!.ratingBar.onRatingBarChangeListener = MinimumRatingChangeListener(this)
        binding!!.reviewEditText.addTextChangedListener(DialogTextWatcher(this, 1))

        binding!!.cancelButton.setOnClickListener(ReviewDialogClickListener(this, 0))
        binding!!.doneButton.setOnClickListener(ReviewDialogClickListener(this, 1))

        updateSubmitEnabled()
    }
}
