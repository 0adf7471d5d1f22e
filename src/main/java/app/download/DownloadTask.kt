/*
 * Runs a download update hand-off as a Runnable. Under the owner's lock, the download is offered
 * to each entry of the owner's pending notification list in order, until one entry accepts it. The
 * priority selects a when branch, but every branch, including else, runs the same locked loop, so
 * any priority value behaves the same way. The owner's lock must be non-null by the time run is
 * called, or the !! throws before anything is offered.
 */
package app.download

import app.download.Download
import app.service.FetchSettingsManager

/**
 * The owner, download and priority are fixed at construction and stay the same for every call to
 * run.
 */
class DownloadTask(owner: FetchSettingsManager, taskName: Download, priority: Int) : Runnable {
    val owner: FetchSettingsManager
    val priority: Int
    val taskName: Download

    init {
        this.owner = owner
        this.taskName = taskName
        this.priority = priority
    }

    override fun run() {
        // The branches for priorities 0 through 6 and the else branch hold identical code, so
        // changing one of them does not change the others.
        when (priority) {
            0 -> {
                // The lock is held across the whole walk, so code that locks the same object
                // cannot change pendingNotifications mid-loop. Because the loop breaks after the
                // first true, at most one manager takes this download in one run.
                synchronized(owner.lock!!) {
                    // If pendingNotifications is a List that is not an ArrayList, this cast throws
                    // ClassCastException before any entry is read.
                    // Each pending manager is offered the download until one takes the update; with
                    // none pending the task has no effect.
                    for (manager in owner.pendingNotifications as ArrayList<*>) {
                        if ((manager as DownloadNotificationManager).postDownloadUpdate(taskName)) break
                    }
                }
            }
            1 -> {
                synchronized(owner.lock!!) {
                    for (manager in owner.pendingNotifications as ArrayList<*>) {
                        if ((manager as DownloadNotificationManager).postDownloadUpdate(taskName)) break
                    }
                }
            }
            2 -> {
                synchronized(owner.lock!!) {
                    for (manager in owner.pendingNotifications as ArrayList<*>) {
                        if ((manager as DownloadNotificationManager).postDownloadUpdate(taskName)) break
                    }
                }
            }
            3 -> {
                synchronized(owner.lock!!) {
                    for (manager in owner.pendingNotifications as ArrayList<*>) {
                        if ((manager as DownloadNotificationManager).postDownloadUpdate(taskName)) break
                    }
                }
            }
            4 -> {
                synchronized(owner.lock!!) {
                    for (manager in owner.pendingNotifications as ArrayList<*>) {
                        if ((manager as DownloadNotificationManager).postDownloadUpdate(taskName)) break
                    }
                }
            }
            5 -> {
                synchronized(owner.lock!!) {
                    for (manager in owner.pendingNotifications as ArrayList<*>) {
                        if ((manager as DownloadNotificationManager).postDownloadUpdate(taskName)) break
                    }
                }
            }
            6 -> {
                synchronized(owner.lock!!) {
                    for (manager in owner.pendingNotifications as ArrayList<*>) {
                        if ((manager as DownloadNotificationManager).postDownloadUpdate(taskName)) break
                    }
                }
            }
            else -> {
                // Negative priorities and priorities above 6 land here and behave the same as the
                // numbered cases.
                synchronized(owner.lock!!) {
                    for (manager in owner.pendingNotifications as ArrayList<*>) {
                        if ((manager as DownloadNotificationManager).postDownloadUpdate(taskName)) break
                    }
                }
            }
        }
    }
}
