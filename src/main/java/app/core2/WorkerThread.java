/*
 * Drains the scheduler's queue of PriorityTasks on its own thread. It first holds a permit from
 * the scheduler's permits, then runs tasks until the queue stays empty across a wait of up to 30
 * seconds on lock. finish then gives the permit back and clears whichever of the scheduler's
 * worker or network fields points at this thread.
 */
package app.core2;

import android.os.Process;
import com.google.android.gms.common.internal.Preconditions;

import java.util.AbstractQueue;
import java.util.concurrent.BlockingQueue;

public final class WorkerThread extends Thread {
    public final TaskScheduler scheduler;
    public final AbstractQueue queue;
    public final Object lock;
    public boolean finished = false;

    public WorkerThread(TaskScheduler scheduler, String name, BlockingQueue workQueue) {
        super();
        this.scheduler = scheduler;
        Preconditions.checkNotNull(workQueue);
        this.lock = new Object();
        this.queue = (AbstractQueue) workQueue;
        setName(name);
    }

    /**
     * Guarded by the finished flag under the scheduler's monitor, so the permit is released once
     * even though both the idle path and the finally block call this.
     */
    public final void finish() {
        synchronized (this.scheduler.monitor) {
            if (!this.finished) {
                this.scheduler.permits.release();
                this.scheduler.monitor.notifyAll();
                if (this == this.scheduler.worker) {
                    this.scheduler.worker = null;
                } else if (this == this.scheduler.network) {
                    this.scheduler.network = null;
                } else {
                    this.scheduler.getLogger().errorLogger.log("Current scheduler thread is neither worker nor network");
                }
                this.finished = true;
            }
        }
    }

    public final void run() {
        boolean allowWaiting = false;
        // Retries until a permit is acquired; an interruption is logged and does not end the
        // thread.
        while (!allowWaiting) {
            try {
                this.scheduler.permits.acquire();
                allowWaiting = true;
            } catch (InterruptedException e) {
                this.scheduler.getLogger().warningLogger.logValue(e, String.valueOf(getName()).concat(" was interrupted"));
            }
        }
        try {
            // Priority is read once at start: tasks flagged background run at it, all others at
            // 10.
            int rnd = Process.getThreadPriority(Process.myTid());
            while (true) {
                PriorityTask poll = (PriorityTask) this.queue.poll();
                if (poll != null) {
                    Process.setThreadPriority(poll.background ? rnd : 10);
                    poll.run();
                } else {
                    synchronized (this.lock) {
                        // Rechecks under lock so that a task queued after the failed poll is run
                        // rather than waited on.
                        if (this.queue.peek() == null) {
                            try {
                                this.lock.wait(30000);
                            } catch (InterruptedException e2) {
                                this.scheduler.getLogger().warningLogger.logValue(e2, String.valueOf(getName()).concat(" was interrupted"));
                            }
                        }
                    }
                    // Still nothing queued after waiting: let the thread end
                    synchronized (this.scheduler.monitor) {
                        if (this.queue.peek() == null) {
                            // The finishIdleWorker flag only decides whether finish runs while the
                            // monitor is held; the finally block calls it anyway.
                            if (((AppContext) this.scheduler.context).flags.isEnabled(null, FlagRegistry.finishIdleWorker)) {
                                finish();
                            }
                            return;
                        }
                    }
                }
            }
        } finally {
            finish();
        }
    }
}
