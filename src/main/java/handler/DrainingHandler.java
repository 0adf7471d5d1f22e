/*
 * Continuation singleton that yields null whatever the task's outcome; for a failed task it only
 * reads the exception and drops it.
 */
package handler;

import com.google.android.gms.tasks.Task;

import com.google.android.gms.tasks.Continuation;

public final class DrainingHandler implements Continuation<Object, Object> {

    public static final DrainingHandler INSTANCE = new DrainingHandler();

    @Override
    public Object then(Task<Object> task) {
        if (!task.isSuccessful()) {
            task.getException();
        }

        return null;
    }
}
