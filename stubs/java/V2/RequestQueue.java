// Stand-in for Volley's request queue internals (package V2): the blocking queue waiting requests
// are put on.
package V2;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RequestQueue {
    public final BlockingQueue<JsonRequest> queue = new LinkedBlockingQueue<>();
}
