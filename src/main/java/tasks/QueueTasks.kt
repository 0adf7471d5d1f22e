/*
 * Runs an action on the given executor under a temporary thread name, which is visible while the
 * action runs.
 */
package tasks

import java.util.concurrent.Executor

/** Runs named actions on a task queue. */
object QueueTasks {
    @JvmStatic
    fun execute(queue: Executor, name: String, action: () -> Any?) {
        queue.execute {
            val thread = Thread.currentThread()
            val oldName = thread.name
            thread.name = name
            try {
                action()
            } finally {
                // Restored even when the action throws, so a pooled thread does not carry the name
                // into later tasks.
                thread.name = oldName
            }
        }
    }
}
