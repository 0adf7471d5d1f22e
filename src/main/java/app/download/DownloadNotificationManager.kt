package app.download

/** Shows downloads as notifications; told of each change to a download (see DownloadTask). */
interface DownloadNotificationManager {
    /** Returns true when it took the update, so that no later manager is offered it. */
    fun postDownloadUpdate(download: Download): Boolean
}
