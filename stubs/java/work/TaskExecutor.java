// Stand-in for a library task executor that the app's merged TaskDispatcher (case 20) hands a task
// (see extractor.ExtractorHolder); nothing in the app makes one, so only the called member stands.
package work;

public interface TaskExecutor {
    void execute(Object task);
}
