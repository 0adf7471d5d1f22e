package app.core2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.gms.internal.measurement.IGetInstallReferrerServiceProxy;

import app.groupmessage.DisagreeListener;
import app.task.TaskRunnable;

/**
 * Connection to the Play Store's install referrer service; once bound, the referrer is read on the
 * engine's worker thread (TaskRunnable type 10), which unbinds afterwards.
 */
public final class InstallReferrerConnection implements ServiceConnection {
    public final DisagreeListener owner;
    public final String packageName;

    public InstallReferrerConnection(DisagreeListener owner, String packageName) {
        this.owner = owner;
        this.packageName = packageName;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (binder == null) {
            return;
        }
        AppContext appContext = (AppContext) owner.host;
        appContext.scheduler.post(new TaskRunnable(this, new IGetInstallReferrerServiceProxy(binder), this, 10));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
