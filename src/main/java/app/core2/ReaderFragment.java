/*
 * Holds, as one immutable value, the app's ids, versions, settings and consent as reported to the
 * measurement service. The constructor copies its 23 arguments one-to-one into public final fields
 * in declaration order.
 */
package app.core2;

import java.util.List;

/** What the measurement service is told about the app an event comes from. */
public final class ReaderFragment {
    public final String appId;
    public final String gmpAppId;
    public final String appVersion;
    public final long appVersionCode;
    public final String appStore;
    public final long gmpVersion;
    public final long devCertHash;
    public final String healthMonitor;
    public final boolean measurementEnabled;
    public final boolean firstOpen;
    public final String adMobAppId;
    public final long dynamiteVersion;
    public final long installTimestamp;
    public final int appType;
    public final boolean adCollectionEnabled;
    public final boolean ssaidEnabled;
    public final boolean deferredAnalyticsCollection;
    public final String appInstanceId;
    /**
     * A boxed Boolean, so null is a third state distinct from false.
     */
    public final Boolean allowAdPersonalization;
    public final long configVersion;
    /**
     * A raw List kept by reference, not copied, so later changes made by the caller show through
     * even though the field is final.
     */
    public final List safelistedEvents;
    public final String secondaryAppId;
    /**
     * Consent is carried as text.
     */
    public final String consent;

    /**
     * Many neighbouring parameters share a type (several Strings, longs and booleans), so swapping
     * two of them, such as appVersion and gmpAppId, still compiles. Check the argument order
     * against this list when adding or moving a field.
     */
    public ReaderFragment(String appId, String gmpAppId, String appVersion, long appVersionCode, String appStore,
            long gmpVersion, long devCertHash, String healthMonitor, boolean measurementEnabled, boolean firstOpen,
            String adMobAppId, long dynamiteVersion, long installTimestamp, int appType, boolean adCollectionEnabled,
            boolean ssaidEnabled, boolean deferredAnalyticsCollection, String appInstanceId,
            Boolean allowAdPersonalization, long configVersion, List safelistedEvents, String secondaryAppId,
            String consent) {
        this.appId = appId;
        this.gmpAppId = gmpAppId;
        this.appVersion = appVersion;
        this.appVersionCode = appVersionCode;
        this.appStore = appStore;
        this.gmpVersion = gmpVersion;
        this.devCertHash = devCertHash;
        this.healthMonitor = healthMonitor;
        this.measurementEnabled = measurementEnabled;
        this.firstOpen = firstOpen;
        this.adMobAppId = adMobAppId;
        this.dynamiteVersion = dynamiteVersion;
        this.installTimestamp = installTimestamp;
        this.appType = appType;
        this.adCollectionEnabled = adCollectionEnabled;
        this.ssaidEnabled = ssaidEnabled;
        this.deferredAnalyticsCollection = deferredAnalyticsCollection;
        this.appInstanceId = appInstanceId;
        this.allowAdPersonalization = allowAdPersonalization;
        this.configVersion = configVersion;
        this.safelistedEvents = safelistedEvents;
        this.secondaryAppId = secondaryAppId;
        this.consent = consent;
    }
}
