// Stand-in for the Alipay SDK's error record (its minified class): whether it was reported and
// whether it was flagged for a token.
package Q2;

public class ErrorRecord {
    public boolean reported;
    public boolean flagged;
    public final java.util.List<String> events = new java.util.ArrayList<>();
}
