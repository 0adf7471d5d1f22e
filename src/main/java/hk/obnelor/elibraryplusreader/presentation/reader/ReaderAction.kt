/*
 * Runs one reader action chosen by kind. Kind 0 launches a RunOnMainJob in the view model's scope.
 * Kind 1 clears the audio-playing flag. Any other kind deletes the decrypted book copy and closes
 * the activity.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import app.bookinfo.FileUtils
import kotlinx.coroutines.launch
import app.reader.RunOnMainJob
import java.io.File

class ReaderAction(private val fragment: ReaderFragment, private val kind: Int) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> {
                fragment.viewModel.scope.launch { RunOnMainJob(fragment.viewModel, null)() }
            }

            1 -> {
                fragment.isAudioPlaying2 = false
            }

            else -> {
                // Remove the decrypted copy of the book before closing
                val decryptedPath = fragment.activity?.intent?.getStringExtra("DECRYPTED_EPUB_PATH")
                // Removing the extra after deleting keeps a later close from deleting the same
                // path again.
                if (decryptedPath != null) {
                    FileUtils.deleteFile(File(decryptedPath))
                    fragment.activity?.intent?.removeExtra("DECRYPTED_EPUB_PATH")
                }
                // With no attached activity, nothing is finished.
                fragment.activity?.finish()
            }
        }
    }

}
