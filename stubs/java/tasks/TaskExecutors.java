// Stand-in for Google Play services Tasks internals (play-services-tasks; these R8-named classes are
// not public in any served release). Only the members the app's merged runnable calls.
package tasks;

import dispatch.TaskExecutor;

public final class TaskExecutors {
    /** Runs each callback at once on the calling thread. */
    public static final TaskExecutor directExecutor = Runnable::run;
}
