// Stand-in for emoji2's internal background thread factory (minified k0.a_2; not public in the
// served emoji2): names its threads and gives them the given priority offset.
package k0;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public final class BackgroundThreadFactory implements ThreadFactory {
    private final String name;
    private final int priority;

    public BackgroundThreadFactory(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(() -> {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND + priority);
            } catch (Throwable ignored) {
                // not on Android
            }
            runnable.run();
        }, name);
        return thread;
    }
}
