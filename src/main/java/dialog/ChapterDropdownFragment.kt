package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import reader.toc.Chapter

/**
 * Drop-down list of chapters, used to filter the glossary and the notes by chapter. Tapping a
 * title hands its index in [chapters] to [onChapterSelected] and closes the list.
 */
class ChapterDropdownFragment : DialogFragment() {
    var chapters: List<Chapter> = emptyList()

    var onChapterSelected: ((Int) -> Any?)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val titles = chapters.map { it.title }.toTypedArray<CharSequence>()
        return AlertDialog.Builder(requireContext())
            .setItems(titles) { dialog, which ->
                onChapterSelected?.invoke(which)
                dialog.dismiss()
            }
            .create()
    }

    fun showInFragment(fragment: Fragment) {
        show(fragment.childFragmentManager, null)
    }
}
