/*
 * Saves reading progress once, then runs the optional callback whether or not saving threw. A
 * recorded last progress log is saved directly; without one, null is saved only while the view
 * model is uninitialized.
 */
package app.reader

class SyncJob(private val viewModel: ReaderViewModel, private val callback: (() -> Unit)?) {
    suspend fun execute() {
        try {
            val s = viewModel.lastProgressLog
            when {
                s != null -> {
                    viewModel.saveProgress(s)
                }
                !viewModel.isInitialized -> {
                    // The flag is set true only for the duration of the null save and then cleared
                    // again.
                    viewModel.isInitialized = true
                    viewModel.saveProgress(null)
                    viewModel.isInitialized = false
                }
            }
            if (callback != null) {
                callback.invoke()
            }
        } catch (_: Exception) {
            // Clears the flag so a throw during the null save does not leave it set to true.
            viewModel.isInitialized = false
            if (callback != null) {
                callback.invoke()
            }
        }
    }
}
