// Stand-in for the Alipay SDK's scheme-launch task (internals of the SDK, not served): the
// activity a payment app is started from, the biz context, and the launch result ("scheme_failed"
// when starting it threw).
package paysupport;

import android.app.Activity;

import Q2.b_2;

public final class ActivityLaunchTask {
    public final Activity activity;
    public final b_2 bizContext;
    public volatile String result;

    public ActivityLaunchTask(Activity activity, b_2 bizContext) {
        this.activity = activity;
        this.bizContext = bizContext;
    }
}
