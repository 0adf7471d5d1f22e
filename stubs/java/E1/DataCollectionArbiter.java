// Stand-in for Firebase Crashlytics' DataCollectionArbiter (R8-minified as E1.m_2 in the app):
// dataCollectionEnabledTask completes when data collection is enabled automatically and is read
// under taskLock; dataCollectionExplicitlyApproved completes when it is approved explicitly.
package E1;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class DataCollectionArbiter {
    public final Object taskLock = new Object();
    public final TaskCompletionSource<Object> dataCollectionEnabledTask = new TaskCompletionSource<>();
    public final TaskCompletionSource<Object> dataCollectionExplicitlyApproved = new TaskCompletionSource<>();
}
