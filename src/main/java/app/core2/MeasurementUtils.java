package app.core2;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.IBundleReceiver;

/** Helpers of the measurement engine for event parameters and campaign links. */
public final class MeasurementUtils extends EngineUtils {
    /** Query parameters of a campaign link and the event parameter each gives. */
    private static final String[][] CAMPAIGN_PARAMS = {
            {"utm_campaign", "campaign"}, {"utm_source", "source"}, {"utm_medium", "medium"},
            {"utm_term", "term"}, {"utm_content", "content"}, {"utm_id", "campaign_id"},
            {"gclid", "gclid"}, {"dclid", "dclid"}, {"aclid", "aclid"}, {"anid", "anid"}};

    public MeasurementUtils(AppContext context) {
        super(context);
    }

    /** The campaign parameters of uri, or null when it has none. */
    public Bundle parseUriParams(Uri uri) {
        if (uri == null || !uri.isHierarchical()) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (String[] param : CAMPAIGN_PARAMS) {
            String value = uri.getQueryParameter(param[0]);
            if (!TextUtils.isEmpty(value)) {
                bundle.putString(param[1], value);
            }
        }
        return bundle.isEmpty() ? null : bundle;
    }

    /** The value as an event parameter holds it (String, Long or Double), or null if it can't. */
    public Object normalizeParamValue(Object value, String name) {
        if (value instanceof String) {
            String text = (String) value;
            return text.length() > 100 ? text.substring(0, 100) : text;
        }
        if (value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        return null;
    }

    /** Puts a normalized value into bundle under key. */
    public void putParam(String key, Bundle bundle, Object value) {
        if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof Double) {
            bundle.putDouble(key, (Double) value);
        } else if (key != null) {
            bundle.remove(key);
        }
    }

    /** Hands a string answer to the receiver, under "r". */
    public void sendString(String value, IBundleReceiver receiver) {
        Bundle bundle = new Bundle();
        bundle.putString("r", value);
        receiver.send(bundle);
    }
}
