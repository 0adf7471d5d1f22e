/*
 * Positions and shows the highlight popup beside the current selection, then wires the popup's
 * buttons. It takes the selection's rectangles from the fragment's highlight overlay when it can
 * read them; otherwise it builds a frame from the passed rectangle. It centres the popup
 * horizontally on that frame and places it above, or below when no room remains above. After
 * showing the popup it attaches a ReaderClickListener, carrying the selected text and a per-button
 * code, to each button found in popupView.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.graphics.Rect
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import app.task2.TaskRunnable
import app.util2.ListUtils
import com.ralravik.eclass.R
import java.lang.reflect.Field
import timber.log.Timber

class HighlightPopupAction(
    private val readerFragment: ReaderFragment,
    private val selectedText: String?,
    private val selectionRect: Rect,
    private val scaleFactor: Float,
    private val popupWidth: Int,
    private val rootLayout: ConstraintLayout,
    private val popupOffset: Int,
    private val popupView: View
) : (WebView) -> Unit {
    override fun invoke(webView: WebView) {
        val selectionHandles = readerFragment.highlightOverlay

        val actualCGRect = ArrayList<RectF>()
        // The overlay's rectangles are read by reflection from SelectionHandlesView's private
        // field e. If the lookup throws, or the field holds no List, the result is null and
        // actualCGRect stays empty, so the passed rectangle is used instead.
        val fieldE: Field? = try {
            SelectionHandlesView::class.java.getDeclaredField("e").apply { isAccessible = true }
        } catch (e: Exception) {
            // Reflection failed, will use fallback
            null
        }
        @Suppress("UNCHECKED_CAST")
        (fieldE?.get(selectionHandles) as? List<RectF>)?.let { actualRects ->
            if (actualRects.isNotEmpty()) {
                actualCGRect.addAll(actualRects)
            }
        }

        // Only the rectangle ListUtils.firstItem returns anchors the popup. Without rectangles,
        // selectionRect is used unscaled when selectedText is non-empty. It is multiplied by
        // scaleFactor when selectedText is null or empty, so a left of 100 at scale 2.5 becomes
        // 250.
        val selectionFrame = if (actualCGRect.isNotEmpty()) {
            @Suppress("unchecked_cast")
            ListUtils.firstItem(actualCGRect) as RectF
        } else {
            selectedText?.let {
                if (it.isNotEmpty()) {
                    RectF(
                        selectionRect.left.toFloat(),
                        selectionRect.top.toFloat(),
                        selectionRect.right.toFloat(),
                        selectionRect.bottom.toFloat()
                    )
                } else {
                    RectF(
                        selectionRect.left * scaleFactor,
                        selectionRect.top * scaleFactor,
                        selectionRect.right * scaleFactor,
                        selectionRect.bottom * scaleFactor
                    )
                }
            } ?: RectF(
                selectionRect.left * scaleFactor,
                selectionRect.top * scaleFactor,
                selectionRect.right * scaleFactor,
                selectionRect.bottom * scaleFactor
            )
        }

        // Calculate popup position above the selection frame
        val selectionCenterX = selectionFrame.left + selectionFrame.width() / 2
        // A centre of 300 with a popup width of 200 gives 200, clamped to [0, width - 200]. When
        // the root is narrower than the popup, for example width 0 before layout, the upper
        // bound is held at 0.
        val popupX = (selectionCenterX - popupWidth / 2f).toInt()
            .coerceIn(0, (rootLayout.width - popupWidth).coerceAtLeast(0))

        // Position popup above the selection frame
        val popupY = (selectionFrame.top - popupOffset - 8).toInt()
        // popupY leaves popupOffset plus 8 pixels above the frame's top. A top of 150 with an
        // offset of 100 gives 42; a top of 80 gives -28, which sends the popup below the
        // selection.
        val finalPopupY = if (popupY < 0) {
            // If no room above, position below
            val selectionBottom = if (actualCGRect.isNotEmpty()) {
                // Below, the popup starts 8 pixels under the last rectangle's bottom. It is capped
                // so it starts no lower than the root height minus popupOffset.
                @Suppress("unchecked_cast")
                (ListUtils.lastItem(actualCGRect) as RectF).bottom
            } else {
                selectionFrame.bottom
            }
            (selectionBottom + 8).toInt().coerceAtMost(rootLayout.height - popupOffset)
        } else {
            popupY
        }

        readerFragment.bottomBar = popupView

        // A failure to show the popup is only logged; the button listeners below are attached
        // either way.
        try {
            readerFragment.highlightPopup?.showAtLocation(
                rootLayout, Gravity.NO_GRAVITY,
                popupX,
                finalPopupY
            )
            // The TaskRunnable is posted to popupView's queue, so it runs after this call returns
            // rather than inside showAtLocation.
            popupView.post(TaskRunnable(28, popupView, readerFragment))
        } catch (e: Exception) {
            Timber.e(e, "[HIGHLIGHT] Failed to show popup window")
        }

        // Each button gets its own listener with the same selectedText and a distinct code: 3 to 7
        // for the colour buttons, 8 and 9 for the underlines, 10 for delete, 11 for edit and 2 for
        // ttsButton. A button absent from popupView is skipped through the null-safe call.
        val buttonColorYellow =
            popupView.findViewById<View>(R.id.highlightButtonYellow)
        buttonColorYellow?.setOnClickListener(
            ReaderClickListener(
                readerFragment,
                selectedText,
                3
            )
        )

        val buttonColorBlue =
            popupView.findViewById<View>(R.id.highlightButtonBlue)
        buttonColorBlue?.setOnClickListener(
            ReaderClickListener(
                readerFragment,
                selectedText,
                4
            )
        )

        val buttonColorRed =
            popupView.findViewById<View>(R.id.highlightButtonRed)
        buttonColorRed?.setOnClickListener(
            ReaderClickListener(
                readerFragment,
                selectedText,
                5
            )
        )

        val buttonColorGreen =
            popupView.findViewById<View>(R.id.highlightButtonGreen)
        buttonColorGreen?.setOnClickListener(
            ReaderClickListener(
                readerFragment,
                selectedText,
                6
            )
        )

        val buttonColorPurple =
            popupView.findViewById<View>(R.id.highlightButtonPurple)
        buttonColorPurple?.setOnClickListener(
            ReaderClickListener(
                readerFragment,
                selectedText,
                7
            )
        )

        val buttonColorUnderlineRed =
            popupView.findViewById<View>(R.id.highlightButtonUnderlineRed)
        buttonColorUnderlineRed?.setOnClickListener(
            ReaderClickListener(
                readerFragment,
                selectedText,
                8
            )
        )

        val buttonColorUnderlineBlue =
            popupView.findViewById<View>(R.id.highlightButtonUnderlineBlue)
        buttonColorUnderlineBlue?.setOnClickListener(
            ReaderClickListener(
                readerFragment,
                selectedText,
                9
            )
        )

        val deleteButton =
            popupView.findViewById<View>(R.id.deleteButton)
        deleteButton?.setOnClickListener(
            ReaderClickListener(
                readerFragment,
                selectedText,
                10
            )
        )

        val editNoteButton =
            popupView.findViewById<View>(R.id.editButton)
        editNoteButton?.setOnClickListener(
            ReaderClickListener(
                readerFragment,
                selectedText,
                11
            )
        )

        val ttsButton = popupView.findViewById<View>(R.id.ttsButton)
        ttsButton?.setOnClickListener(
            ReaderClickListener(
                readerFragment,
                selectedText,
                2
            )
        )
    }
}
