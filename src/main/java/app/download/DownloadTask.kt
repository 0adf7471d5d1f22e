package app.download

import app.download.Download
import app.service.FetchSettingsManager

/**
 * Runnable bound to one manager. run() only reads owner.pendingNotifications under owner.lock and
 * never adds to or removes from it.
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

    // Every branch fails on the first pending entry: a null entry with NullPointerException,
    // any other entry with ClassCastException.
    override fun run() {
        // All eight branches, including else, run the same body, so the value of priority does not
        // change the outcome.
        when (priority) {
            0 -> {
                // Holding owner.lock while iterating keeps other code that synchronizes on the
                // same lock from changing the list mid-read.
                synchronized(owner.lock!!) {
                    // If pendingNotifications is a List that is not an ArrayList, this cast throws
                    // ClassCastException before any entry is read.
                    val iterator = (owner.pendingNotifications as ArrayList<*>).iterator()
                    // With no pending entries the block exits normally and the task has no effect.
                    if (iterator.hasNext()) {
                        if (iterator.next() == null) {
                            throw NullPointerException()
                        }
                        throw ClassCastException()
                    }
                }
            }
            1 -> {
                synchronized(owner.lock!!) {
                    val iterator = (owner.pendingNotifications as ArrayList<*>).iterator()
                    if (iterator.hasNext()) {
                        if (iterator.next() == null) {
                            throw NullPointerException()
                        }
                        throw ClassCastException()
                    }
                }
            }
            2 -> {
                synchronized(owner.lock!!) {
                    val iterator = (owner.pendingNotifications as ArrayList<*>).iterator()
                    if (iterator.hasNext()) {
                        if (iterator.next() == null) {
                            throw NullPointerException()
                        }
                        throw ClassCastException()
                    }
                }
            }
            3 -> {
                synchronized(owner.lock!!) {
                    val iterator = (owner.pendingNotifications as ArrayList<*>).iterator()
                    if (iterator.hasNext()) {
                        if (iterator.next() == null) {
                            throw NullPointerException()
                        }
                        throw ClassCastException()
                    }
                }
            }
            4 -> {
                synchronized(owner.lock!!) {
                    val iterator = (owner.pendingNotifications as ArrayList<*>).iterator()
                    if (iterator.hasNext()) {
                        if (iterator.next() == null) {
                            throw NullPointerException()
                        }
                        throw ClassCastException()
                    }
                }
            }
            5 -> {
                synchronized(owner.lock!!) {
                    val iterator = (owner.pendingNotifications as ArrayList<*>).iterator()
                    if (iterator.hasNext()) {
                        if (iterator.next() == null) {
                            throw NullPointerException()
                        }
                        throw ClassCastException()
                    }
                }
            }
            6 -> {
                synchronized(owner.lock!!) {
                    val iterator = (owner.pendingNotifications as ArrayList<*>).iterator()
                    if (iterator.hasNext()) {
                        if (iterator.next() == null) {
                            throw NullPointerException()
                        }
                        throw ClassCastException()
                    }
                }
            }
            else -> {
                synchronized(owner.lock!!) {
                    val iterator = (owner.pendingNotifications as ArrayList<*>).iterator()
                    if (iterator.hasNext()) {
                        if (iterator.next() == null) {
                            throw NullPointerException()
                        }
                        throw ClassCastException()
                    }
                }
            }
        }
    }
}
