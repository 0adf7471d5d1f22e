/*
 * Runs tasks in the background on one shared ThreadPoolExecutor, built on the first execute call
 * under a class-level lock checked twice so concurrent first callers create only one pool.
 */
package app.executor;

import app.logging.ErrorLogger;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BackgroundExecutor {
	public static ThreadPoolExecutor executor;

	static {
		try {
			if (executor != null) {
				executor.allowCoreThreadTimeOut(true);
			}
		} catch (Throwable e) {
			ErrorLogger.log(e);
		}
	}

	public static void execute(Runnable command) {
		if (executor == null) {
			synchronized (BackgroundExecutor.class) {
				if (executor == null) {
					// The queue is unbounded, so once the core threads are busy new tasks wait in
					// it; idle threads, core ones included, end after two seconds.
					executor = new ThreadPoolExecutor(4, 32, 2L, TimeUnit.SECONDS, new LinkedBlockingDeque<>(),
							Executors.defaultThreadFactory());
					executor.allowCoreThreadTimeOut(true);
				}
			}
		}
		executor.execute(command);
	}

}
