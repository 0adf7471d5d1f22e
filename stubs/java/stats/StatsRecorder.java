// Stand-in for the Alipay SDK's statistics recorder (StatisticManager; not served): keeps the
// events and errors of a biz context in memory and writes them to Android's log.
package stats;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class StatsRecorder {
    /** Recorded entries, "category|name|value". */
    public static final List<String> records = new ArrayList<>();

    private StatsRecorder() {}

    public static synchronized void recordEvent(Object bizContext, String category, String name, String value) {
        records.add(category + "|" + name + "|" + value);
        Log.i("mspl", "event " + category + " " + name + " " + value);
    }

    public static synchronized void recordError(Object bizContext, String category, String name, Throwable error) {
        records.add(category + "|" + name + "|" + error);
        Log.w("mspl", "error " + category + " " + name, error);
    }
}
