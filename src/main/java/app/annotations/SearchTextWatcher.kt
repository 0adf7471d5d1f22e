/*
 * Each edit cancels any pending push and stores the trimmed text. When the edit completes, an
 * empty query goes to the host's view model at once. A non-empty query is sent only if no further
 * edit arrives within 500 ms.
 */
package app.annotations

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import app.reader.ui.BaseBindingFragment
import app.search2.SearchFragment

/**
 * Debounces query edits before passing them on. [mode] tells which screen hosts it:
 * 0 for [NotesFragment], 1 for [SearchFragment].
 */
class SearchTextWatcher private constructor(
    private val mode: Int,
    private val host: BaseBindingFragment<*>
) : TextWatcher {
    /**
     * The handler runs on the main looper, so queued pushes update the view model on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The runnable reads query when it runs, not when it was posted, so it sends the latest
     * trimmed text.
     */
    private val searchRunnable = Runnable {
        when (mode) {
            0 -> {
                (host as NotesFragment).viewModel.searchQuery.value = query
            }
            else -> {
                (host as SearchFragment).viewModel.setQuery(query)
            }
        }
    }
    var query: String = ""

    /**
     * Each public constructor fixes mode to match the host type, so the casts below match the host
     * they were built for.
     */
    constructor(host: NotesFragment) : this(0, host)

    constructor(host: SearchFragment) : this(1, host)

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        // Removing the queued runnable first leaves at most one pending push. For example, typing
        // "ab" quickly sends only "ab".
        handler.removeCallbacks(searchRunnable)
        query = text?.toString()?.trim() ?: ""
    }

    override fun afterTextChanged(editable: Editable?) {
        when (mode) {
            // An emptied query skips the 500 ms wait and is sent immediately.
            0 -> if (query.isEmpty()) {
                (host as NotesFragment).viewModel.searchQuery.value = query
            } else {
                handler.postDelayed(searchRunnable, 500)
            }
            else -> if (query.isEmpty()) {
                (host as SearchFragment).viewModel.setQuery(query)
            } else {
                handler.postDelayed(searchRunnable, 500)
            }
        }
    }
}
