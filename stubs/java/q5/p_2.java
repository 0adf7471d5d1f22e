// Stand-in for the Firebase measurement library's flag list (play-services-measurement, internal
// and minified): the two session flags the app's session code reads.
package q5;

public final class p_2 {
    /** Session starts carry "_aib" when the app was in the background. */
    public static final Object k0 = "measurement.session.aib";
    /** Session starts log the first-open campaign ("_ssr"). */
    public static final Object p0 = "measurement.session.ssr";

    private p_2() {}
}
