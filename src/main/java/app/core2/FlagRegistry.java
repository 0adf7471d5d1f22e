package app.core2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The measurement engine's flags, and (as an instance) the values one app's configuration gives
 * them: a value set for an app id wins over the flag's own value.
 */
public final class FlagRegistry extends FlagsEvaluator {
    /** Every flag, in the order they were made. */
    public static final List<FlagCache> flags = Collections.synchronizedList(new ArrayList<>());

    public static final FlagCache CONSENT_FLAG = flag("measurement.consent.get_app_instance_id", true);
    public static final FlagCache CONSENT_STATE_FLAG = flag("measurement.consent.store_consent_state", true);
    public static final FlagCache SECONDARY_ID_FLAG = flag("measurement.send_secondary_app_id", true);
    public static final FlagCache CAMPAIGN_FILTER_FLAG = flag("measurement.filter_referrer_campaigns", true);
    public static final FlagCache REFERRER_LOGGING_FLAG = flag("measurement.referrer.log_only_when_active", true);
    public static final FlagCache finishIdleWorker = flag("measurement.finish_idle_worker", true);
    public static final FlagCache sequenceDedupe = flag("measurement.audience.sequence_dedupe", true);
    public static final FlagCache useAppIdReader = flag("measurement.use_app_id_reader", true);
    public static final FlagCache readGaAppId = flag("measurement.read_ga_app_id", false);
    public static final FlagCache consentFlag = flag("measurement.consent.default", true);
    public static final FlagCache resetFlag = flag("measurement.reset_analytics", true);
    public static final FlagCache rolloutsFlag = flag("measurement.rollouts.enabled", true);
    public static final FlagCache collectionFlag = flag("measurement.collection.enabled", true);
    public static final FlagCache backgroundFlag = flag("measurement.background.enabled", true);
    public static final FlagCache engagementFlag = flag("measurement.engagement.enabled", true);
    public static final FlagCache sendDefaults = flag("measurement.send_default_event_params", true);
    public static final FlagCache healthMonitorWindow = new FlagCache("measurement.health_monitor.window_ms", 3600000L, 3600000L, null);

    private static FlagCache flag(String key, boolean value) {
        FlagCache flag = new FlagCache(key, value, value, null);
        flags.add(flag);
        return flag;
    }

    /** Values set for one app: "appId|flag key" to value. */
    public final Map<String, Object> overrides = new HashMap<>();
    /** System properties of the engine (debug.firebase.analytics.app ...). */
    public final Map<String, String> properties = new HashMap<>();

    /** Whether flag is on for appId (any app when null). */
    public boolean isEnabled(String appId, FlagCache flag) {
        Object override = appId == null ? null : overrides.get(appId + "|" + flag.key);
        return Boolean.TRUE.equals(flag.resolve(override)) || "true".equals(String.valueOf(flag.resolve(override)));
    }

    /** The engine property name, or "" when unset. */
    public String getProperty(String name) {
        String value = properties.get(name);
        return value == null ? "" : value;
    }
}
