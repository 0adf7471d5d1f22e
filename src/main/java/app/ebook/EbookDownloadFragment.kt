/*
 * Shows a download prompt, then turns the same dialog into a progress view while an
 * EbookDownloadTask runs through BackgroundTask. The task is made once per fragment and reused on
 * retry. Each press gets a fresh BackgroundTask, kept in running so that a cancel can stop it. The
 * download side reaches onTotalSize, onProgress, onDownloadCompleted and onDownloadFailed through
 * the SwitchDispatcher whose target is this fragment.
 */
package app.ebook

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.background.BackgroundTask
import app.core.EClassDatabase
import app.dispatch3.SwitchDispatcher
import com.ralravik.eclass.R
import com.ralravik.eclass.includes.MyApplication
import download.EbookDownloadStore

/**
 * Asks whether to download a book, then downloads it (BackgroundTask kind 15) showing the
 * progress. Arguments: book_id, book_title, app_account_id, app_parent_id. When the book is
 * recorded, [listener] opens it; a failed download may be retried.
 */
class EbookDownloadFragment : DialogFragment() {
    var listener: EbookDialogListener? = null

    private var task: EbookDownloadTask? = null
    private var running: BackgroundTask? = null
    private var finished = false
    private lateinit var messageView: TextView
    private lateinit var progressBar: ProgressBar

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // 20 dp in pixels; at density 2.0 this is 40 px. The bottom padding stays 0 because the
        // button bar follows.
        val padding = (20 * resources.displayMetrics.density).toInt()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(padding, padding, padding, 0)
        messageView = TextView(context)
        messageView.text = getString(R.string.ebook_download_message, requireArguments().getString("book_title"))
        progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
        // Progress is kept as a percent; onProgress maps the 0 to 1 fraction onto 0 to 100.
        progressBar.max = 100
        progressBar.visibility = View.GONE
        layout.addView(messageView)
        layout.addView(progressBar)
        val dialog = AlertDialog.Builder(context)
            .setTitle(R.string.ebook_download_title)
            .setView(layout)
            .setPositiveButton(R.string.download, null)
            .setNegativeButton(R.string.cancel, null)
            .create()
        // The buttons' own listeners would close the dialog; the download keeps it open.
        dialog.setOnShowListener {
            // The buttons only exist once the dialog is shown, so their listeners are set here.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { startDownload() }
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { dialog.cancel() }
        }
        // Back and outside taps are ignored, so the Cancel button's dialog.cancel() is the only
        // way into onCancel.
        isCancelable = false
        return dialog
    }

    private fun startDownload() {
        val args = requireArguments()
        var current = task
        // Kept across retries, so a retry reuses the parts already listed and the pending files.
        if (current == null) {
            val parent = EClassDatabase(requireContext()).getParentByAccount(args.getInt("app_account_id"))
            if (parent == null) {
                // With no parent record for the account, the call passes allowRetry false, which
                // shows the no-space text with the retry button disabled.
                onDownloadFailed(false, false)
                return
            }
            current = EbookDownloadTask(
                MyApplication.instance,
                args.getInt("book_id"),
                args.getString("book_title") ?: "",
                parent.schoolCode,
                parent.id,
                parent.remark2,
                SwitchDispatcher(this, 0),
                EbookDownloadStore(requireContext())
            )
            task = current
        }
        (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
        messageView.setText(R.string.ebook_downloading)
        progressBar.visibility = View.VISIBLE
        // A new BackgroundTask on every press; only the EbookDownloadTask state carries over
        // between runs.
        val background = BackgroundTask(current, 15)
        running = background
        background.execute()
    }

    /** The total size of the book's files is known. */
    fun onTotalSize(totalSize: Long) {
        // Callbacks can arrive after the fragment is gone; this check keeps them away from the
        // views.
        if (!isAdded) return
        // Bytes shown as MiB; 5242880 bytes gives 5.0.
        messageView.text = getString(R.string.ebook_downloading_size, totalSize / (1024f * 1024f))
    }

    /** [progress] of the parts are done, 0 to 1. */
    fun onProgress(progress: Float) {
        if (!isAdded) return
        // The fraction is truncated: 0.375 gives 37.
        progressBar.progress = (progress * 100).toInt()
    }

    fun onDownloadCompleted() {
        // Stops a later onCancel from reporting onCancelled once the book is done.
        finished = true
        running = null
        if (isAdded) dismissAllowingStateLoss()
        // Runs even when the fragment is detached, so the book still opens after the dialog is
        // gone.
        listener?.onDownloaded()
    }

    fun onDownloadFailed(hasFailed: Boolean, allowRetry: Boolean) {
        // Cleared before the isAdded check, so even a detached fragment drops the finished run.
        running = null
        if (!isAdded) return
        messageView.setText(
            when {
                !allowRetry -> R.string.ebook_download_no_space
                hasFailed -> R.string.ebook_download_parts_failed
                else -> R.string.ebook_download_failed
            }
        )
        val positive = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
        positive.setText(R.string.ebook_download_retry)
        // Pressing Retry calls startDownload again with the kept task.
        positive.isEnabled = allowRetry
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Stops a running download. Then the book request ends with onCancelled, unless the
        // download had already finished.
        running?.cancel(true)
        running = null
        if (!finished) listener?.onCancelled()
    }
}
