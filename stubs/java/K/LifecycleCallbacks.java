// Stand-in for androidx.core's ActivityRecreator.LifecycleCheckCallbacks (package-private there):
// watches the activity being recreated (owner) and notes when it starts and is destroyed.
package K;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object owner;
    public boolean started;
    public boolean destroyed;

    public LifecycleCallbacks(Object owner) {
        this.owner = owner;
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override public void onActivityStarted(Activity activity) {
        if (activity == owner) started = true;
    }

    @Override public void onActivityResumed(Activity activity) {}

    /**
     * Empty here, unlike androidx.core, where a pause after the watched activity is destroyed,
     * unstarted, can queue its stop.
     */
    @Override public void onActivityPaused(Activity activity) {}

    @Override public void onActivityStopped(Activity activity) {}

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override public void onActivityDestroyed(Activity activity) {
        if (activity == owner) {
            destroyed = true;
            owner = null;
        }
    }
}
