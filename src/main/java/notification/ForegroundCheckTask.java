package notification;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

/**
 * Tells whether the app's own process is in the foreground. The caller waits for the result
 * (execute(context).get()), so the check runs on the AsyncTask executor.
 */
public class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

    public final int kind;

    public ForegroundCheckTask(int kind) {
        this.kind = kind;
    }

    @Override
    protected Boolean doInBackground(Context... params) {
        // The application context keeps the task from holding the service.
        final Context context = params[0].getApplicationContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
