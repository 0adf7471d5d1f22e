// Stands in for the serial executor of the libraries (androidx's SerialExecutor): it runs the
// queued tasks one at a time, in order, on the executor it wraps.
package executors

import hk.obnelor.elibraryplusreader.presentation.reader.UiTask
import java.util.ArrayDeque
import java.util.concurrent.Executor

class OrderedTaskQueue(private val executor: Executor) : Executor {
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null

    @Synchronized
    override fun execute(command: Runnable) {
        tasks.offer(UiTask(3, this, command))
        if (active == null) scheduleNext()
    }

    @Synchronized
    fun scheduleNext() {
        active = tasks.poll()
        active?.let { executor.execute(it) }
    }
}
