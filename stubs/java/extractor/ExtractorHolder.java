// Stand-in for a library holder whose executor the app's merged TaskDispatcher (case 20) hands a
// task; nothing in the app makes one, so only the called member stands here.
package extractor;

import java.util.concurrent.Executor;

public class ExtractorHolder {
    public final Executor executor;

    public ExtractorHolder(Executor executor) {
        this.executor = executor;
    }
}
