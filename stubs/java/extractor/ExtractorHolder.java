// Stand-in for a library holder whose executor the app's merged TaskDispatcher (case 20) hands a
// task; nothing in the app makes one, so only the called member stands here.
package extractor;

import work.TaskExecutor;

public class ExtractorHolder {
    public final TaskExecutor executor;

    public ExtractorHolder(TaskExecutor executor) {
        this.executor = executor;
    }
}
