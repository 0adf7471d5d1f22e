/*
 * Lays children out in a row and keeps at most one selected: a click on a child selects it through
 * selectChild, then goes to the one listener set by setOnChildrenClickListener. addView installs
 * this handler, replacing any click listener the child had.
 */
package hk.obnelor.elibraryplusreader.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.iterator

/**
 * A group of toggle buttons that allows only one to be selected at a time
 */
class ToggleGroup(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var childrenClickListener: OnClickListener? = null

    init {
        orientation = defaultOrientation // just in case xml is wrong..

        // Wires children already present at construction; children added later are wired by
        // addView.
        var i = 0
        val l = childCount
        while (i < l) {
            val c: View? = getChildAt(i)
            c?.setOnClickListener(OnClickListener { v -> selectChild(v); childrenClickListener?.onClick(v) })
            ++i
        }
    }

    fun select(view: View) = selectChild(view)

    /**
     * A view that is not a direct child returns early, leaving the selection as it was; otherwise
     * every child is cleared before the target is set, so with three children and the third
     * clicked, only the third ends selected.
     */
    private fun selectChild(view: View) {
        var selectedView: View? = null
        val iter: Iterator<View> = iterator()
        while (iter.hasNext()) {
            val v = iter.next()
            if (v == view) {
                selectedView = v
                break
            }
        }
        if (selectedView == null) return

        val iter2: Iterator<View> = iterator()
        while (iter2.hasNext()) {
            val v = iter2.next()
            var i = 0
            val l = childCount
            while (i < l) {
                val c: View = getChildAt(i) ?: throw IndexOutOfBoundsException()
                if (c == v) {
                    v.setSelected(false)
                    break
                }
                ++i
            }
        }
        selectedView.setSelected(true)
    }

    override fun addView(view: View?, index: Int, params: ViewGroup.LayoutParams?) {
        super.addView(view, index, params)
        view?.setOnClickListener(OnClickListener { v -> selectChild(v); childrenClickListener?.onClick(v) })
    }

    fun setOnChildrenClickListener(onChildrenClickListener: OnClickListener) {
        childrenClickListener = onChildrenClickListener
    }

    companion object {
        private const val defaultOrientation = LinearLayout.HORIZONTAL
    }
}
