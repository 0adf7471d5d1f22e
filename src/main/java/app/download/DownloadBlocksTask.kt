/*
 * Wraps a call to the owner's downloadBlocks as a Runnable, which passes the stored download,
 * block list and priority unchanged whenever it runs.
 */
package app.download

import app.download.Download

class DownloadBlocksTask(owner: BookDownloader, taskName: Download, downloadBlocks: List<*>, priority: Int) : Runnable {
    val owner: BookDownloader
    val downloadBlocks: List<*>
    val priority: Int
    val taskName: Download

    init {
        this.owner = owner
        this.taskName = taskName
        this.downloadBlocks = downloadBlocks
        this.priority = priority
    }

    override fun run() {
        owner.downloadBlocks(taskName, downloadBlocks, priority)
    }
}
