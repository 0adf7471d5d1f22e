package app.core2;

/**
 * The user's analytics-storage consent. Serialized as "G1" (granted), "G0" (denied) or "G-"
 * (not set, which counts as granted).
 */
public final class ConsentSettings {
    /** Boolean.TRUE granted, FALSE denied, null not set. */
    public final Boolean analyticsStorage;

    public ConsentSettings(Boolean analyticsStorage) {
        this.analyticsStorage = analyticsStorage;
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
