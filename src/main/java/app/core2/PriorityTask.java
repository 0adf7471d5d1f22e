/*
 * A FutureTask ordered for a priority queue: tasks flagged background sort ahead of the rest.
 * Within each group the task created earlier comes first, by its index from the shared
 * TaskScheduler counter. A failure is logged through the scheduler with the task's message before
 * FutureTask records it.
 */
package app.core2;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public final class PriorityTask extends FutureTask implements Comparable {
    public final boolean background;
    /**
     * Taken once at construction; reaching Long.MAX_VALUE is only logged by the constructors.
     */
    public final long index = TaskScheduler.counter.getAndIncrement();
    public final String exceptionMessage;
    public final TaskScheduler scheduler;

    public PriorityTask(TaskScheduler scheduler, Callable callable, boolean background) {
        super(callable);
        this.scheduler = scheduler;
        this.exceptionMessage = "Task exception on worker thread";
        this.background = background;
        if (this.index == Long.MAX_VALUE) {
            scheduler.getLogger().errorLogger.log("Tasks index overflow");
        }
    }

    public final int compareTo(Object other) {
        PriorityTask other2 = (PriorityTask) other;
        if (other2.background != this.background) {
            // For a background task A and a non-background task B, A.compareTo(B) is -1 whatever
            // their indexes.
            return this.background ? -1 : 1;
        }
        if (this.index < other2.index) {
            return -1;
        }
        if (this.index > other2.index) {
            return 1;
        }
        this.scheduler.getLogger().infoLogger.logValue(Long.valueOf(this.index), "Two tasks share the same index. index");
        return 0;
    }

    public final void setException(Throwable throwable) {
        this.scheduler.getLogger().errorLogger.logValue(throwable, this.exceptionMessage);
        super.setException(throwable);
    }

    /**
     * Runnable form: the future's result is null, and the caller supplies the message that
     * setException logs.
     */
    public PriorityTask(TaskScheduler scheduler, Runnable runnable, boolean background, String exceptionMessage) {
        super(runnable, null);
        this.scheduler = scheduler;
        this.exceptionMessage = exceptionMessage;
        this.background = background;
        if (this.index == Long.MAX_VALUE) {
            scheduler.getLogger().errorLogger.log("Tasks index overflow");
        }
    }
}
