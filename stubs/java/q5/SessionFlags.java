// Stand-in for the Firebase measurement library's flag list (play-services-measurement, internal
// and minified as q5.p_2 in the app): the two session flags the app's session code reads.
package q5;

public final class SessionFlags {
    /** Session starts carry "_aib" when the app was in the background. */
    public static final Object APP_IN_BACKGROUND = "measurement.session.aib";
    /** Session starts log the first-open campaign ("_ssr"). */
    public static final Object FIRST_OPEN_CAMPAIGN = "measurement.session.ssr";

    private SessionFlags() {}
}
