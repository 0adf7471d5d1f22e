/*
 * Callback taking a title and two further strings to report.
 */
package app.callback3;

public interface Reporter {
    void report(String title, String str, String str2);
}
