/*
 * Builds a selectable card whose image fills the card with the centered label drawn over it in one
 * FrameLayout. Styled attributes supply the image, label, text color and size at inflation, and
 * each setSelected call recolors the label and the stroke through updateColors: the theme or
 * borderColor outline when selected, grey otherwise.
 */
package hk.obnelor.elibraryplusreader.utils

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ralravik.eclass.R
import com.google.android.material.card.MaterialCardView
import app.epub.ToggleStyleable

/**
 * A custom toggle button with image and text support
 */
class ToggleButton(context: Context, attrs: AttributeSet?) : MaterialCardView(context, attrs, 0) {
    val imageView: ImageView
    val textview: TextView
    /**
     * Label color; 0 means black in updateColors. Changing it or borderColor takes effect only at
     * the next setSelected call.
     */
    var color: Int = 0
    var borderColor: Int = 0

    var textSize: Float = 0f
        set(value) {
            field = value
            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
        }

    init {
        // One dp in pixels, truncated by toInt: at density 2.75 the stroke is 2 px, not 3.
        val dim = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.resources.displayMetrics).toInt()
        val radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, context.resources.displayMetrics)

        val layout = FrameLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        imageView = ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            scaleType = ImageView.ScaleType.CENTER_CROP
        }

        textview = TextView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            gravity = Gravity.CENTER
        }

        // Configure card view
        isClickable = true
        strokeWidth = dim
        elevation = 0f
        this.radius = radius

        // Add views
        addView(layout)
        // The image is added before the text, so the label draws over it.
        layout.addView(imageView)
        layout.addView(textview)

        // Handle attributes if provided
        attrs?.let {
            // Reads indices 1 to 4 of ToggleStyleable.attributes as image, label, color and size;
            // a missing image id (0) leaves the ImageView empty.
            val typedArray = context.obtainStyledAttributes(it, ToggleStyleable.attributes)
            val img = typedArray.getResourceId(1, 0)
            if (img != 0) imageView.setImageResource(img)
            
            textview.text = typedArray.getString(2)
            
            color = typedArray.getColor(3, Color.BLACK)
            // Zero makes a selected card fall back to the theme stroke color.
            borderColor = 0
            updateColors()
            if (isInEditMode) {
                textview.setTextColor(color)
            }
            
            // An unset attribute keeps the TextView's current pixel size (the setter applies the
            // value at once, so a default of 0 would leave the text unseen).
            textSize = typedArray.getDimension(4, textview.textSize)
            if (textSize == 0f) {
                textSize = textview.textSize
            } else {
                textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            }
            typedArray.recycle()
        }
    }

    /**
     * Text color is the same in both states; only the stroke switches between borderColor (or the
     * theme color when it is 0) and grey.
     */
    private fun updateColors() {
        if (isSelected) {
            textview.setTextColor(if (color != 0) color else Color.BLACK)
            setStrokeColor(if (borderColor == 0) resources.getColor(R.color.elpr_color_theme) else borderColor)
        } else {
            textview.setTextColor(if (color != 0) color else Color.BLACK)
            setStrokeColor(resources.getColor(R.color.elpr_color_greyCC))
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        updateColors()
    }
}
