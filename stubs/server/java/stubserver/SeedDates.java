// Stand-in for the school's servers: the seed's relative dates of the school bus, reprint card,
// ValriVo and RalroVio records ("today", "today+N", "today-N", optionally followed by " HH:MM" or
// " HH:MM:SS"), made real dates (yyyy-MM-dd, or yyyy-MM-dd HH:mm:ss) counted from the day the
// server runs, in place, when a request of these parts first reads them.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SeedDates {

    private static final Pattern RELATIVE = Pattern.compile("today(?:([+-]\\d+))?(?: (\\d{2}:\\d{2})(:\\d{2})?)?");

    private SeedDates() {
    }

    /** Resolves each relative date in the object and the objects and arrays it holds. */
    static void resolve(Object held) throws JSONException {
        if (held instanceof JSONObject) {
            JSONObject object = (JSONObject) held;
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                Object value = object.get(key);
                if (value instanceof String) object.put(key, date((String) value));
                else resolve(value);
            }
        } else if (held instanceof JSONArray) {
            JSONArray array = (JSONArray) held;
            for (int i = 0; i < array.length(); i++) {
                if (array.get(i) instanceof String) array.put(i, date(array.getString(i)));
                else resolve(array.get(i));
            }
        }
    }

    private static String date(String text) {
        Matcher m = RELATIVE.matcher(text);
        if (!m.matches()) return text;
        Calendar day = Calendar.getInstance();
        if (m.group(1) != null) day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1)));
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        return m.group(2) == null ? date : date + " " + m.group(2) + (m.group(3) == null ? ":00" : m.group(3));
    }
}
