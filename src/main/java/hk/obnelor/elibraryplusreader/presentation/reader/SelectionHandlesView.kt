/*
 * Draws a text selection overlay from rectangles supplied by the reader, with round handles at the
 * start and end, and turns drags on those handles into calls back into ReaderFragment.
 * setSelectionRects merges touching rectangles on each row and requests a redraw. onDraw paints
 * them and records where the handles are. onTouchEvent hit-tests the positions recorded by the
 * last draw, which start at 0,0. While a handle is held, the parent is told not to intercept
 * touches, and when onHandleDragListener is set, each down, move and release is forwarded via
 * forEachWebViewWithHref.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import app.callback.MultiCallback
import dialog.CallbackDispatcher
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class SelectionHandlesView(context: Context) : View(context, null, 0) {

    /**
     * This literal fits in Int without toInt because its top bit is clear, while the other colours
     * need toInt.
     */
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = 0x73007AFF
    }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1f * resources.displayMetrics.density
        color = 0xA0007AFF.toInt()
    }
    private val handleFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = 0xFFFFFFFF.toInt()
    }
    private val handleStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f * resources.displayMetrics.density
        color = 0xFF007AFF.toInt()
    }

    /**
     * Holds the merged rectangles sorted by top, then left; it is cleared and refilled on every
     * setSelectionRects call, and when empty it disables both drawing and handle touches.
     */
    private val selectionRects = ArrayList<RectF>()

    // The bottom-left of the very first rect — handle anchor
    private var startHandleX = 0f
    private var startHandleY = 0f
    // The bottom-right of the very last rect
    private var endHandleX = 0f
    private var endHandleY = 0f

    /**
     * Non-null only between a down on a handle and the next up or cancel; move events without it
     * fall through to default handling.
     */
    private var activeHandle: DragHandle? = null

    /**
     * Serves as the row bucket size and merge gap in setSelectionRects and as the corner radius in
     * onDraw; all three sizes scale with density, so at density 3.0 the touch radius is 72 px.
     */
    private val mergeTolerance = 2f * resources.displayMetrics.density
    private val handleRadius   = 8f * resources.displayMetrics.density
    private val touchRadius    = 24f * resources.displayMetrics.density

    // PUBLIC: Where to send drag events
    var onHandleDragListener: ReaderTag? = null

    // PUBLIC: Set selection rectangles (overlay rendering)
    fun setSelectionRects(newRects: ArrayList<RectF>) {
        selectionRects.clear()
        if (newRects.isEmpty()) {
            selectionRects.addAll(emptyList())
        } else {
            // Group rects by row and merge adjacent ones
            val merged = ArrayList<RectF>()
            // Merging happens only within a bucket, so with a tolerance of 6 px, rects with tops
            // 11 and 13 fall into buckets 1 and 2 and are never joined.
            val groupedByTop = newRects
                .groupBy { rect -> (rect.top / mergeTolerance).toInt() }
            for ((_, rowRects) in groupedByTop) {
                val rowSorted = rowRects.sortedBy { it.left }
                // groupBy creates no empty groups, so rowSorted[0] always exists; copying with
                // RectF leaves the caller's rects unmodified when this one is widened.
                var current = RectF(rowSorted[0])
                for (i in 1 until rowSorted.size) {
                    val next = rowSorted[i]
                    // Merge if next starts within tolerance of the current right edge
                    // and lies on about the same line.
                    if (next.left <= current.right + mergeTolerance &&
                        abs(next.top - current.top) <= mergeTolerance) {
                        // The merged rect spans both inputs: with tolerance 6, current 10..50 and
                        // next 54..90 join into 10..90, taking the higher top and lower bottom.
                        current.right  = max(current.right,  next.right)
                        current.top    = min(current.top,    next.top)
                        current.bottom = max(current.bottom, next.bottom)
                    } else {
                        merged += current
                        current = RectF(next)
                    }
                }
                merged += current
            }

            // Sort by top, then by left
            merged.sortWith(compareBy<RectF>({ it.top }, { it.left }))

            selectionRects.addAll(merged)
        }
        // Requests a redraw so the handles move to the new rects.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (selectionRects.isEmpty()) return

        var first: RectF? = null
        var last: RectF? = null

        for (rect in selectionRects) {
            if (first == null) first = rect
            last = rect
            canvas.drawRoundRect(rect, mergeTolerance, mergeTolerance, fillPaint)
            canvas.drawRoundRect(rect, mergeTolerance, mergeTolerance, strokePaint)
        }

        // Draw start handle (left of first rect, bottom)
        first?.let { f ->
            startHandleX = f.left
            startHandleY = f.bottom
            // Handle positions are stored while drawing, and onTouchEvent hit-tests against these
            // values, so they always reflect the last drawn frame.
            canvas.drawCircle(startHandleX, startHandleY, handleRadius, handleFillPaint)
            canvas.drawCircle(startHandleX, startHandleY, handleRadius, handleStrokePaint)
        }
        // Draw end handle (right of last rect, bottom)
        last?.let { l ->
            endHandleX = l.right
            endHandleY = l.bottom
            canvas.drawCircle(endHandleX, endHandleY, handleRadius, handleFillPaint)
            canvas.drawCircle(endHandleX, endHandleY, handleRadius, handleStrokePaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no selection, the view does not claim touches.
        if (selectionRects.isEmpty()) return super.onTouchEvent(event)

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val tx = event.x
                val ty = event.y
                val dxStart = tx - startHandleX
                val dyStart = ty - startHandleY
                val dxEnd   = tx - endHandleX
                val dyEnd   = ty - endHandleY

                // Compares squared distances to avoid a square root; the start handle is tested
                // first, so when both lie within touchRadius the start handle wins.
                if (dxStart*dxStart + dyStart*dyStart <= touchRadius*touchRadius) {
                    activeHandle = DragHandle.START
                    // Keeps the parent from intercepting the rest of this gesture while a handle
                    // is held.
                    parent.requestDisallowInterceptTouchEvent(true)
                    // Notify the reader to move the start boundary
                    onHandleDragListener?.let { tag ->
                        val fragment = (tag as MultiCallback).target as ReaderFragment
                        fragment.forEachWebViewWithHref(WebViewDragHandler(fragment, tx, ty, DragHandle.START));
                    }
                    return true
                } else if (dxEnd*dxEnd + dyEnd*dyEnd <= touchRadius*touchRadius) {
                    activeHandle = DragHandle.END
                    parent.requestDisallowInterceptTouchEvent(true)
                    // Notify the reader to move the end boundary
                    onHandleDragListener?.let { tag ->
                        val fragment = (tag as MultiCallback).target as ReaderFragment
                        fragment.forEachWebViewWithHref(WebViewDragHandler(fragment, tx, ty, DragHandle.END));
                    }
                    return true
                }
                return super.onTouchEvent(event)
            }
            MotionEvent.ACTION_MOVE -> {
                activeHandle ?: return super.onTouchEvent(event)
                onHandleDragListener?.let { tag ->

                    val fragment = (tag as MultiCallback).target as ReaderFragment
                    // Each move sends the raw view coordinates for the handle currently held.
                    fragment.forEachWebViewWithHref(WebViewDragHandler(fragment, event.x, event.y, activeHandle!!));
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                activeHandle?.let { handle ->
                    // Notify the reader that the handle was released
                    onHandleDragListener?.let { tag ->

                        val fragment = (tag as MultiCallback).target as ReaderFragment
                        // Release passes the held handle through a CallbackDispatcher to each
                        // WebView, without coordinates.
                        fragment.forEachWebViewWithHref(CallbackDispatcher(handle, 7));
                    }
                }
                // Returns true only if a handle drag was in progress, and parent interception is
                // re-enabled in every case.
                val handled = activeHandle != null
                activeHandle = null
                parent.requestDisallowInterceptTouchEvent(false)
                return handled
            }
        }
        return super.onTouchEvent(event)
    }
}
