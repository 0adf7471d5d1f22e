/*
 * Handles the keyboard's search action for two hosts chosen by action id: 0 for the notes panel,
 * any other value for the search screen. Each branch returns true only when it consumed a search
 * action, and casts the host to its matching fragment type, so a mismatched host throws.
 */
package app.annotations

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import app.dispatch.TaskRunnable
import app.reader.ui.BaseBindingFragment
import app.search2.SearchFragment
import com.google.android.material.textfield.TextInputEditText
import ui.ListPanelBinding
import ui.ReaderControlsBinding
import logging.AppLogger

class SearchEditorActionListener(
    private val host: BaseBindingFragment<*>,
    private val actionId: Int,
) : TextView.OnEditorActionListener {

    override fun onEditorAction(textView: TextView, actionCode: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            0 -> {
                // 3 is EditorInfo.IME_ACTION_SEARCH
                if (actionCode == EditorInfo.IME_ACTION_SEARCH) {
                    // The trimmed text becomes the notes view model's search query, then the
                    // keyboard is hidden using the search field's window token.
                    val query = textView.text.toString().trim()
                    val notesFragment = host as NotesFragment

                    val viewModel = notesFragment.viewModel
                    viewModel.searchQuery.value = query
                    val inputMethodManager = notesFragment.requireContext().getSystemService("input_method") as InputMethodManager

                    // The binding must be non-null, so the fragment's view has to exist when the
                    // key is pressed.
                    val controlsBinding = notesFragment.binding!!
                    val editText = controlsBinding.searchBar.editText as TextInputEditText
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0)

                    return true
                }
                return false
            }
            else -> {
                // Same search-action check as the notes branch, written as the raw constant.
                if (actionCode != 3) {
                    return false
                }

                val query = textView.text.toString().trim()
                AppLogger.logger.log("[Search] IME_ACTION_SEARCH with query: $query")

                val searchFragment = host as SearchFragment
                searchFragment.viewModel.setQuery(query)

                val binding = searchFragment.binding!!
                val editText = binding.searchBar.editText as TextInputEditText
                // The follow-up task is posted to the edit text's queue, so it runs after this
                // callback has returned.
                editText.post(TaskRunnable(searchFragment, 19))

                return true
            }
        }
    }
}
