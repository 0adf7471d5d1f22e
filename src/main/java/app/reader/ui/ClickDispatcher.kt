package app.reader.ui

import android.app.Dialog
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.common.Player
import app.addnote.AddNoteFragment
import app.epayment.BarcodeDialog
import app.glossary.GlossaryDelegate
import app.glossary.GlossaryFragment
import app.review.ui.ReviewActionHandler
import app.review.ui.ReviewFragment
import com.ralravik.eclass.elibraryplus.ElibraryPlusLandingFragment
import com.ralravik.eclass.paymentByTng.MultiplePaymentDialogFragment
import com.google.android.material.datepicker.k
import dialog.ChapterDropdownFragment
import dialog.ReaderActionDialog
import dialog.ReviewDialogFragment
import F1.g_2
import F1.m_2
import F1.s
import F1.x_2
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderSettingsSheet
import hk.obnelor.elibraryplusreader.utils.ToggleButton
import kotlinx.coroutines.launch
import com.ralravik.eclass.R

/**
 * One listener type serves many views. actionId picks the branch, and target must be the type that
 * branch casts to, or the click throws ClassCastException.
 */
class ClickDispatcher(
private val target: Any,
private val actionId: Int
) : View.OnClickListener {

override fun onClick(v: View) {
    when (actionId) {

        // Navigates up by popping the back stack, if it has entries
        0 -> {
            val frag     = target as BaseBindingFragment<*>
            val fm       = frag.requireActivity().supportFragmentManager
            // With an empty back stack the click does nothing, and the activity is left open.
            if (fm.backStackEntryCount > 0) fm.popBackStack()
        }

        1 -> {
            val cv = target as s
            cv.k(!cv.z0)
        }

        // Resets the audio track selection to automatic (command 29)
        2 -> {
            val cv = (target as g_2).g
            val player = cv.x0
            // If player is null or K(29) is false, nothing changes and the dialog stays open.
            if (player != null && player.isCommandAvailable(Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS)) {
                val params = player.trackSelectionParameters
                player.trackSelectionParameters = params.buildUpon().clearOverridesOfType(C.TRACK_TYPE_AUDIO).setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false).build()
                val label = cv.resources.getString(R.string.exo_track_selection_auto)
                (cv.f.f as Array<String>)[1] = label
                cv.k.dismiss()
            }
        }

        3 -> {
            val opt  = target as m_2
            val idx  = opt.b()
            val cv   = opt.x
            val view = cv.z
            when (idx) {
                // For index 0 or 1, view!! throws if cv.z is null. Any other index only dismisses.
                0    -> cv.d(cv.g, view!!)
                1    -> cv.d(cv.i, view!!)
                else -> cv.k.dismiss()
            }
        }

        // Resets the text track selection (command 29)
        4 -> {
            val cv = (target as g_2).g
            val player = cv.x0
            if (player != null && player.isCommandAvailable(Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS)) {
                val params = player.trackSelectionParameters
                player.trackSelectionParameters = params.buildUpon().clearOverridesOfType(C.TRACK_TYPE_TEXT).setIgnoredTextSelectionFlags(C.SELECTION_FLAG_FORCED.inv()).build()
                cv.k.dismiss()
            }
        }

        // Shows or hides the overflow controls
        5 -> {
            val controller = target as x_2
            controller.g()
            // Any other view id runs only controller.g() and starts no animation.
            when (v.id) {
                R.id.exo_overflow_show -> controller.q.start()
                R.id.exo_overflow_hide -> controller.r.start()
            }
        }

        6 -> {
            val frag   = target as ReaderActionDialog
            frag.action?.invoke()
            // This runs whether or not an action was set.
            frag.dismiss()
        }

        // Opens the chapter dropdown for the glossary
        7 -> {
            val frag     = target as GlossaryFragment
            val entries  = ArrayList(frag.viewModel.chapters)
            val md       = GlossaryDelegate(0, entries, frag)
            val dropdown = ChapterDropdownFragment()
            dropdown.chapters = entries
            dropdown.onChapterSelected = md
            dropdown.showInFragment(frag)
        }

        8 -> (target as BarcodeDialog).dismiss()

        9 -> (target as AddNoteFragment).addNote()

        10 -> {
            val frag = target as ReviewFragment
            val rah  = ReviewActionHandler(frag, 1)
            val dlg  = ReviewDialogFragment()
            dlg.callback = rah
            dlg.showInFragment(frag)
        }

        // Clears the text field
        11 -> {
            val item = target as Y5.c_2
            val editText = item.i
            // With no field, q() is skipped as well.
            if (editText != null) {
                editText.text?.clear()
                item.q()
            }
        }

        12 -> (target as Y5.i_2).u()

        // Toggles password masking and keeps the cursor position
        13 -> {
            val pt = target as Y5.t_2
            pt.f?.let { et ->
                val sel = et.selectionEnd
                et.transformationMethod =
                    if (et.transformationMethod is PasswordTransformationMethod)
                        null
                    else PasswordTransformationMethod.getInstance()
                // selectionEnd is -1 when there is no selection, and setSelection(-1) would throw.
                if (sel >= 0) et.setSelection(sel)
                pt.q()
            }
        }

        14 -> (target as ElibraryPlusLandingFragment).openPagerFragment(true)

        15 -> (target as MultiplePaymentDialogFragment).dismiss()

        16 -> {
            (target as k).J()
        }

        17 -> (target as Dialog).dismiss()

        // Applies the text size of the tapped size button
        else -> {
            // This branch catches every actionId not listed above. Non-ToggleButton views are
            // ignored.
            if (v !is ToggleButton) return
            val sheet = target as ReaderSettingsSheet
            val font = when (v) {
                // binding!! throws once the sheet's view is destroyed. A toggle other than these
                // three keeps its own textSize.
                sheet.binding!!.textSizeSmall  -> 1.9f
                sheet.binding!!.textSizeMedium -> 2.0f
                sheet.binding!!.textSizeLarge  -> 2.1f
                else                           -> v.textSize
            }
            val viewModel = sheet.viewModel
            viewModel.viewModelScope.launch {
                viewModel.updateTextSize(font)
            }
            sheet.binding!!.fontSizeToggleGroup.select(v)
        }
    }
}
}
