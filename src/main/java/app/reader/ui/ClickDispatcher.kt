/*
 * One click listener that chooses its behaviour from an integer actionId fixed at construction,
 * casting the untyped target to whatever type that id expects. A wrong pairing of id and target
 * compiles but throws ClassCastException at click time. Ids 0 through 17 each drive one object
 * (fragments, dialogs, player control views, text-field end icons), and every other id handles the
 * reader's text-size toggle buttons. Callers pass the owning object, as BaseBindingFragment does
 * with itself and id 0.
 */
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
import F1.PlayerControlView
import F1.PlayerControlViewLayoutManager
import F1.SettingViewHolder
import F1.TrackSelectionAdapter
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderSettingsSheet
import hk.obnelor.elibraryplusreader.utils.ToggleButton
import kotlinx.coroutines.launch
import com.ralravik.eclass.R

class ClickDispatcher(
private val target: Any,
private val actionId: Int
) : View.OnClickListener {

override fun onClick(v: View) {
    when (actionId) {

        // Navigates up by popping the back stack, if it has entries
        0 -> {
            // Uses the activity's fragment manager, not the child one; with an empty back stack
            // the click does nothing.
            val frag     = target as BaseBindingFragment<*>
            val fm       = frag.requireActivity().supportFragmentManager
            if (fm.backStackEntryCount > 0) fm.popBackStack()
        }

        1 -> {
            val cv = target as PlayerControlView
            // Passes the negation of the current state, so each click flips full screen.
            cv.updateIsFullScreen(!cv.isFullScreen)
        }

        // Resets the audio track selection to automatic (command 29)
        2 -> {
            val cv = (target as TrackSelectionAdapter).controlView
            val player = cv.player
            if (player != null && player.isCommandAvailable(Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS)) {
                val params = player.trackSelectionParameters
                // Clearing audio overrides and re-enabling the audio type hands audio selection
                // back to automatic choice.
                player.trackSelectionParameters = params.buildUpon().clearOverridesOfType(C.TRACK_TYPE_AUDIO).setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false).build()
                // Index 1 of subTexts is the audio-track row, the same row that position 1 opens
                // in action 3.
                val label = cv.resources.getString(R.string.exo_track_selection_auto)
                (cv.settingsAdapter.subTexts as Array<String>)[1] = label
                // If the player is null or lacks the command, nothing happens and the settings
                // window stays open.
                cv.settingsWindow.dismiss()
            }
        }

        3 -> {
            val opt  = target as SettingViewHolder
            // The row position picks the submenu: 0 opens playback speed, 1 opens audio tracks.
            val idx  = opt.getBindingAdapterPosition()
            val cv   = opt.controlView
            val view = cv.settingsButton
            when (idx) {
                // For index 0 or 1, view!! throws if cv.settingsButton is null. Any other index only dismisses.
                0    -> cv.displaySettingsWindow(cv.playbackSpeedAdapter, view!!)
                1    -> cv.displaySettingsWindow(cv.audioTrackSelectionAdapter, view!!)
                else -> cv.settingsWindow.dismiss()
            }
        }

        // Resets the text track selection (command 29)
        4 -> {
            val cv = (target as TrackSelectionAdapter).controlView
            val player = cv.player
            if (player != null && player.isCommandAvailable(Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS)) {
                val params = player.trackSelectionParameters
                // Ignoring every selection flag except SELECTION_FLAG_FORCED leaves only forced
                // text tracks eligible for automatic selection.
                player.trackSelectionParameters = params.buildUpon().clearOverridesOfType(C.TRACK_TYPE_TEXT).setIgnoredTextSelectionFlags(C.SELECTION_FLAG_FORCED.inv()).build()
                cv.settingsWindow.dismiss()
            }
        }

        // Shows or hides the overflow controls
        5 -> {
            val controller = target as PlayerControlViewLayoutManager
            controller.resetHideCallbacks()
            // Any other view id runs only controller.resetHideCallbacks() and starts no animation.
            when (v.id) {
                R.id.exo_overflow_show -> controller.overflowShowAnimator.start()
                R.id.exo_overflow_hide -> controller.overflowHideAnimator.start()
            }
        }

        6 -> {
            val frag   = target as ReaderActionDialog
            // The action is optional; the dialog is dismissed whether or not one was set, after
            // the action runs.
            frag.action?.invoke()
            frag.dismiss()
        }

        // Opens the chapter dropdown for the glossary
        7 -> {
            val frag     = target as GlossaryFragment
            // ArrayList copies the chapters, so the dropdown and the delegate share one snapshot,
            // not the view model's list.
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
            // The handler becomes the review dialog's callback, tying its result back to this
            // fragment.
            val rah  = ReviewActionHandler(frag, 1)
            val dlg  = ReviewDialogFragment()
            dlg.callback = rah
            dlg.showInFragment(frag)
        }

        // Clears the text field
        11 -> {
            val item = target as Y5.ClearTextEndIconDelegate
            val editText = item.editText
            // With no field, refreshIconState() is skipped as well.
            if (editText != null) {
                editText.text?.clear()
                item.refreshIconState()
            }
        }

        12 -> (target as Y5.DropdownMenuEndIconDelegate).showHideDropdown()

        // Toggles password masking and keeps the cursor position
        13 -> {
            val pt = target as Y5.PasswordToggleEndIconDelegate
            pt.editText?.let { et ->
                val sel = et.selectionEnd
                et.transformationMethod =
                    if (et.transformationMethod is PasswordTransformationMethod)
                        // A null transformation shows the plain text, unmasking the field.
                        null
                    else PasswordTransformationMethod.getInstance()
                if (sel >= 0) et.setSelection(sel)
                pt.refreshIconState()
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
            // Clicks from any view that is not a ToggleButton are ignored.
            if (v !is ToggleButton) return
            val sheet = target as ReaderSettingsSheet
            val font = when (v) {
                // Small, medium and large map to 1.9f, 2.0f and 2.1f; tapping medium sends 2.0f.
                // Any other ToggleButton sends its own textSize, which is in pixels.
                sheet.binding!!.textSizeSmall  -> 1.9f
                sheet.binding!!.textSizeMedium -> 2.0f
                sheet.binding!!.textSizeLarge  -> 2.1f
                else                           -> v.textSize
            }
            val viewModel = sheet.viewModel
            // The update runs in the view model's scope, which lasts until the ViewModel is
            // cleared, not until the sheet's view goes away.
            viewModel.viewModelScope.launch {
                viewModel.updateTextSize(font)
            }
            // The toggle is selected at once, without waiting for the launched update to finish.
            sheet.binding!!.fontSizeToggleGroup.select(v)
        }
    }
}
}
