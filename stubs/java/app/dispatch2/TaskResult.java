// Stand-in for a play-services-tasks result step (its minified class): the work run when a task
// completes, in a main and an alternate form.
package app.dispatch2;

public class TaskResult {
    private final Runnable main;
    private final Runnable alternate;

    public TaskResult(Runnable main, Runnable alternate) {
        this.main = main;
        this.alternate = alternate;
    }

    public void execute() {
        main.run();
    }

    public void executeAlt() {
        alternate.run();
    }
}
