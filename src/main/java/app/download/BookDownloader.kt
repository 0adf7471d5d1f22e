package app.download

/**
 * Told when a download starts: the [Download], the blocks it is split into and how many there are
 * in all (see DownloadBlocksTask, which calls it on the listener's executor).
 */
interface BookDownloader {
    fun downloadBlocks(download: Download, downloadBlocks: List<*>, totalBlocks: Int)
}
