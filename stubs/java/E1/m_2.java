// Stand-in for Firebase Crashlytics' DataCollectionArbiter (minified E1.m_2): f completes when data
// collection is allowed automatically, d when it is allowed explicitly; c guards d.
package E1;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class m_2 {
    public final Object c = new Object();
    public final TaskCompletionSource<Object> d = new TaskCompletionSource<>();
    public final TaskCompletionSource<Object> f = new TaskCompletionSource<>();
}
