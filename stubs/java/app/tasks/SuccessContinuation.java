// Stand-in for play-services-tasks' SuccessContinuation: the next task made from a result.
package app.tasks;

public interface SuccessContinuation {
    Task then(Object result) throws Exception;
}
