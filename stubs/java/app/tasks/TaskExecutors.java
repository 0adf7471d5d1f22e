// Stand-in for play-services-tasks' TaskExecutors: the direct and the main-thread executor.
package app.tasks;

import app.dispatch2.CallbackExecutor;

public final class TaskExecutors {
    public static final CallbackExecutor directExecutor = new CallbackExecutor(0);
    public static final CallbackExecutor mainExecutor = new CallbackExecutor(1);
}
