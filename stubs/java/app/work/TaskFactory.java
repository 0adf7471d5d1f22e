// Stand-in for the Callable that play-services-tasks' Tasks.call chain runs to get a task.
package app.work;

public interface TaskFactory {
    Object call() throws Exception;
}
