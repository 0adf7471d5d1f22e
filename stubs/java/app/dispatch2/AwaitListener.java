// Stand-in for play-services-tasks' await listener (Tasks.await internals): its latch opens once
// the task has completed.
package app.dispatch2;

import java.util.concurrent.CountDownLatch;

public class AwaitListener {
    public final CountDownLatch latch = new CountDownLatch(1);
}
