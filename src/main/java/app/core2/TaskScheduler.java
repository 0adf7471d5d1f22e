package app.core2;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs the measurement engine's work in order on one worker thread, and network work on a second
 * thread. The two threads share two permits.
 */
public final class TaskScheduler extends InitializableComponent {
    /** Creation index of every PriorityTask, shared by all schedulers. */
    public static final AtomicLong counter = new AtomicLong(Long.MIN_VALUE);

    public final Object monitor = new Object();
    public final Semaphore permits = new Semaphore(2);
    public final PriorityBlockingQueue<PriorityTask> workQueue = new PriorityBlockingQueue<>();
    public final PriorityBlockingQueue<PriorityTask> networkQueue = new PriorityBlockingQueue<>();
    public WorkerThread worker;
    public WorkerThread network;

    public TaskScheduler(AppContext context) {
        super(context);
    }

    @Override
    public boolean doInitialize() {
        return false;
    }

    /** Throws unless called on the worker thread. */
    @Override
    public void checkCallerThread() {
        if (Thread.currentThread() != this.worker) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }

    /** Throws when called on the worker thread, where network I/O is not allowed. */
    public void checkBackgroundThread() {
        if (Thread.currentThread() == this.worker) {
            throw new IllegalStateException("Call not expected from worker thread");
        }
    }

    /** Queues runnable on the worker thread. */
    public void post(Runnable runnable) {
        checkInitialized();
        enqueue(new PriorityTask(this, runnable, false, "Task exception on worker thread"), false);
    }

    /** Queues runnable on the network thread. */
    public void postNetwork(Runnable runnable) {
        checkInitialized();
        enqueue(new PriorityTask(this, runnable, false, "Task exception on network thread"), true);
    }

    private void enqueue(PriorityTask task, boolean onNetwork) {
        synchronized (this.monitor) {
            PriorityBlockingQueue<PriorityTask> queue = onNetwork ? this.networkQueue : this.workQueue;
            queue.add(task);
            WorkerThread thread = onNetwork ? this.network : this.worker;
            if (thread == null) {
                thread = new WorkerThread(this, onNetwork ? "Measurement Network" : "Measurement Worker", queue);
                if (onNetwork) {
                    this.network = thread;
                } else {
                    this.worker = thread;
                }
                thread.start();
            } else {
                synchronized (thread.lock) {
                    thread.lock.notifyAll();
                }
            }
        }
    }
}
