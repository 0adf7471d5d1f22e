package app.core2;

/**
 * The user's analytics-storage consent. Serialized as "G1" (granted), "G0" (denied) or "G-"
 * (not set, which counts as granted).
 */
public final class ConsentSettings {
    /** Boolean.TRUE granted, FALSE denied, null not set. */
    public final Boolean analyticsStorage;
    /** Boolean.TRUE granted, FALSE denied, null not set; the ad-storage part of startup options. */
    public final Boolean adStorage;
    public static final ConsentSettings DEFAULT = new ConsentSettings(null, null);

    public ConsentSettings(Boolean analyticsStorage) {
        this(null, analyticsStorage);
    }

    public ConsentSettings(Boolean adStorage, Boolean analyticsStorage) {
        this.adStorage = adStorage;
        this.analyticsStorage = analyticsStorage;
    }

    /** A startup option value: "granted" or "denied", anything else not set. */
    public static Boolean parseOption(String text) {
        return "granted".equals(text) ? Boolean.TRUE : "denied".equals(text) ? Boolean.FALSE : null;
    }

    public boolean allowsStorage() {
        return isGranted();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ConsentSettings && java.util.Objects.equals(adStorage, ((ConsentSettings) other).adStorage)
                && java.util.Objects.equals(analyticsStorage, ((ConsentSettings) other).analyticsStorage);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(adStorage, analyticsStorage);
    }

    public static ConsentSettings parse(String text) {
        if (text != null && text.length() >= 2 && text.charAt(0) == 'G') {
            char c = text.charAt(1);
            return new ConsentSettings(c == '1' ? Boolean.TRUE : c == '0' ? Boolean.FALSE : null);
        }
        return new ConsentSettings(null);
    }

    public boolean isGranted() {
        return analyticsStorage == null || analyticsStorage;
    }

    public String serialize() {
        return "G" + (analyticsStorage == null ? "-" : analyticsStorage ? "1" : "0");
    }
}
