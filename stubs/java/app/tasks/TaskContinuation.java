// Stand-in for play-services-tasks' Continuation over the stand-in Task: a value made from a
// completed task.
package app.tasks;

public interface TaskContinuation {
    Object apply(Task task) throws Exception;
}
