// Stand-in for the Alipay SDK's AuthTask (com.alipay.sdk.app), the members the app calls. Sign-in
// stand-in: Alipay can't be reached here, so every authorisation comes back not granted
// (resultStatus 4000), in the "resultStatus={..};memo={..};result={..}" form of the SDK.
package com.alipay.sdk.app;

import android.app.Activity;

public class AuthTask {
    private final Activity activity;
    /** The signed authorisation request to send. */
    public String authInfo;
    /** The answer of the last run, null before the first. */
    public String result;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    /** Asks Alipay for authorisation; blocks in the real SDK, here it answers at once: not granted. */
    public String auth(String authInfo, boolean showLoading) {
        return "resultStatus={4000};memo={Alipay is not available};result={}";
    }

    /** Runs the task with its authInfo and keeps the answer in result. */
    public static void a(AuthTask task) {
        task.result = task.auth(task.authInfo, true);
    }
}
