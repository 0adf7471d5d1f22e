// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl,
// not served here; R8 names in the app): only the members the app's MeasurementTask uses.
package app.core2;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Reads flags, engine properties and the app's manifest meta-data. */
public abstract class FlagsEvaluator {
    /** The engine (an AppContext). */
    public Object owner;

    public abstract boolean isEnabled(String appId, FlagCache flag);

    public abstract String getProperty(String name);

    public final MeasurementLogger logger() {
        return ((AppContext) owner).logger;
    }

    /** The meta-data of the app's manifest, or null when it can't be read. */
    public Bundle metadata() {
        AppContext context = (AppContext) owner;
        try {
            ApplicationInfo info = context.context.getPackageManager().getApplicationInfo(context.context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            logger().error.logValue(e, "Failed to load metadata: Package name not found");
            return null;
        }
    }

    /** The manifest meta-data boolean key, or null when it is not there. */
    public Boolean getBoolean(String key) {
        Bundle metadata = metadata();
        return metadata == null || !metadata.containsKey(key) ? null : metadata.getBoolean(key);
    }

    /** Whether the receiver and service registration checks are skipped (the engine's property). */
    public boolean skipServiceCheck() {
        return "true".equals(getProperty("measurement.skip_service_check"));
    }
}
