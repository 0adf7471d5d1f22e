// Stand-in for play-services-tasks' TaskExecutors: the direct and the main-thread executor.
package app.tasks;

import app.dispatch2.UploadCallback;

public final class TaskExecutors {
    public static final UploadCallback directExecutor = new UploadCallback(0);
    public static final UploadCallback mainExecutor = new UploadCallback(1);
}
