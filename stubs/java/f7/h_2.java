// Stand-in for an R8 lambda group of Firebase Crashlytics (minified f7.h_2). Kind 22: the first of
// the tasks it is attached to that ends completes the source with that task's result or failure.
package f7;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class h_2 implements Continuation<Object, Object> {
    private final TaskCompletionSource<Object> source;
    private final int kind;

    @SuppressWarnings("unchecked")
    public h_2(Object source, int kind) {
        this.source = (TaskCompletionSource<Object>) source;
        this.kind = kind;
    }

    @Override
    public Object then(Task<Object> task) {
        if (task.isSuccessful()) {
            source.trySetResult(task.getResult());
        } else if (task.getException() != null) {
            source.trySetException(task.getException());
        }
        return null;
    }
}
