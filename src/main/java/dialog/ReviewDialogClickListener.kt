/*
 * Action 0 only dismisses. Any other action sends the rating, cut to an integer so 3.5 becomes 3,
 * and the trimmed review to callback, then dismisses.
 */
package dialog

import android.view.View

internal class ReviewDialogClickListener(private val owner: ReviewDialogFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> { owner.dismiss() }
            else -> {
                val review = owner.binding!!.reviewEditText.text.toString().trim()
                val rating = owner.binding!!.ratingBar.rating.toInt()
                owner.callback.invoke(rating, review)
                owner.dismiss()
            }
        }
    }
}
