// Stand-in for Firebase Crashlytics' SessionData (minified as D6.d_2).
package D6;

public class d_2 {
    public final int a;
    public final int b;

    public d_2(int maxCustomExceptionEvents, int maxCompleteSessionsCount) {
        this.a = maxCustomExceptionEvents;
        this.b = maxCompleteSessionsCount;
    }
}
