package app.download

/**
 * Told when a download is queued and when it starts: the [Download], the blocks it is split into and how many there are
 * in all (see DownloadBlocksTask, which calls it on the listener's executor).
 */
interface BookDownloader {
    fun downloadBlocks(download: Download, downloadBlocks: List<*>, totalBlocks: Int)

    /** Told when a download is queued; the flag says whether it waits for the network (HtmlLoadTask kind 0). */
    fun startDownload(download: Download, waitingOnNetwork: Boolean)
}
