/*
 * A plain record of one app's ids, versions and measurement switches, filled by direct field
 * writes and read back through getters that return the fields as they stand.
 */
package app.core2;

import java.util.ArrayList;

/** What the engine has stored about one app. */
public final class AppInfo {
    public final AppContext appContext;
    /**
     * Set once; EventStore.putAppInfo uses it as the map key, so a store holds one AppInfo per id.
     */
    public final String appId;
    public String gmpAppId;
    public String secondaryAppId;
    public String appInstanceId;
    public String appVersion;
    public long appVersionCode;
    public String appStore;
    public long gmpVersion;
    public long devCertHash;
    /**
     * The three boolean switches start true, so an app counts as enabled until something writes
     * false.
     */
    public boolean measurementEnabled = true;
    public String adMobAppId;
    public long dynamiteVersion;
    public boolean adCollectionEnabled = true;
    public boolean ssaidEnabled = true;
    /**
     * Boxed, so it can stay null, unlike the switches above.
     */
    public Boolean allowAdPersonalization;
    public long configVersion;
    public ArrayList safelistedEvents;

    /**
     * Only the owner and id are set here; strings, the list and allowAdPersonalization stay null
     * and numbers zero until assigned.
     */
    public AppInfo(AppContext appContext, String appId) {
        this.appContext = appContext;
        this.appId = appId;
    }

    public String getAppId() { return appId; }
    public String getGmpAppId() { return gmpAppId; }
    public String getSecondaryAppId() { return secondaryAppId; }
    public String getAppInstanceId() { return appInstanceId; }
    public String getAppVersion() { return appVersion; }
    public long getAppVersionCode() { return appVersionCode; }
    public String getAppStore() { return appStore; }
    public long getGmpVersion() { return gmpVersion; }
    public long getDevCertHash() { return devCertHash; }
    public boolean isMeasurementEnabled() { return measurementEnabled; }
    public String getAdMobAppId() { return adMobAppId; }
    public long getDynamiteVersion() { return dynamiteVersion; }
    public boolean isAdCollectionEnabled() { return adCollectionEnabled; }
    public boolean isSsaidEnabled() { return ssaidEnabled; }
    public long getConfigVersion() { return configVersion; }
    public ArrayList getSafelistedEvents() { return safelistedEvents; }
}
