// Stand-in for Google Play services Tasks internals (play-services-tasks; these R8-named classes are
// not public in any served release). Only the members the app's merged runnable calls.
package tasks;

/** Holds the continuation of a task (a Callable that returns the next task). */
public final class TaskHolder {
    public final Object value;

    public TaskHolder(Object value) {
        this.value = value;
    }
}
