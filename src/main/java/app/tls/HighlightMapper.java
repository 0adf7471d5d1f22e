package app.tls;

/**
 * The result a payment page hands back when it closes. cachedState holds the result of the last
 * page; createState makes the result of a payment the user (or the app, on a refused SSL
 * certificate) cancelled, in the "resultStatus={..};memo={..};result={..}" form of the payment SDK.
 */
public final class HighlightMapper {

    public static String cachedState;

    private HighlightMapper() {
    }

    public static String createState() {
        return "resultStatus={6001};memo={Payment cancelled};result={}";
    }
}
