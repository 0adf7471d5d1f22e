// Stand-in for the school's servers: the in-memory data that SchoolServer answers from (schools,
// parent accounts with passwords, children and their module records, school calendar, banners,
// sessions and issued AES keys). It starts from stubs/seed.json and keeps what the app sends (new
// passwords, devices, sessions, starred notices) and notices and surveys signed on their pages.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SchoolStore {

    final JSONObject seed;
    /** SessionID handed out at login -> parent account object. */
    private final Map<String, JSONObject> sessions = new HashMap<>();
    /** SessionID -> school the session belongs to. */
    private final Map<String, JSONObject> sessionSchools = new HashMap<>();
    /** AES key strings handed out over RSA, newest last. */
    private final List<String> aesKeys = new ArrayList<>();

    SchoolStore(JSONObject seed) {
        this.seed = seed;
    }

    /** Reads the seed from system property stubserver.seed, the class path or stubs/seed.json. */
    static SchoolStore load() throws IOException, JSONException {
        String text = null;
        String property = System.getProperty("stubserver.seed");
        if (property != null) {
            text = Files.readString(Paths.get(property), StandardCharsets.UTF_8);
        }
        for (String name : new String[] {"/seed.json", "/stubs/seed.json"}) {
            if (text != null) break;
            try (InputStream in = SchoolStore.class.getResourceAsStream(name)) {
                if (in != null) text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        for (String name : new String[] {"stubs/seed.json", "../stubs/seed.json"}) {
            if (text != null) break;
            Path path = Paths.get(name);
            if (Files.exists(path)) text = Files.readString(path, StandardCharsets.UTF_8);
        }
        if (text == null) throw new IOException("stubs/seed.json not found");
        JSONObject seed = new JSONObject(text);
        dated(seed, LocalDate.now());
        return new SchoolStore(seed);
    }

    /** A seed date stated from the day the server starts (see the seed's _comment). */
    private static final Pattern RELATIVE =
            Pattern.compile("today([+-]\\d+)?(?: (\\d\\d:\\d\\d(?::\\d\\d)?))?(?:\\|([^}]+))?");
    private static final Pattern IN_TEXT = Pattern.compile("\\{(" + RELATIVE.pattern() + ")\\}");

    /** Turns the relative dates in the keys and values under held into real ones, in place. */
    static void dated(Object held, LocalDate today) throws JSONException {
        if (held instanceof JSONObject) {
            JSONObject object = (JSONObject) held;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) keys.add(it.next());
            for (String key : keys) {
                Object value = object.get(key);
                dated(value, today);
                Object real = value instanceof String ? date((String) value, today) : value;
                String realKey = (String) date(key, today);
                if (!realKey.equals(key)) object.remove(key);
                object.put(realKey, real);
            }
        } else if (held instanceof JSONArray) {
            JSONArray array = (JSONArray) held;
            for (int i = 0; i < array.length(); i++) {
                Object value = array.get(i);
                dated(value, today);
                if (value instanceof String) array.put(i, date((String) value, today));
            }
        }
    }

    private static Object date(String text, LocalDate today) {
        Matcher whole = RELATIVE.matcher(text);
        if (whole.matches()) return date(whole, today);
        Matcher part = IN_TEXT.matcher(text);
        StringBuilder out = new StringBuilder();
        while (part.find()) {
            Matcher inner = RELATIVE.matcher(part.group(1));
            inner.matches();
            part.appendReplacement(out, Matcher.quoteReplacement(String.valueOf(date(inner, today))));
        }
        return part.appendTail(out).toString();
    }

    /** today[+-N][ HH:MM[:SS]][|PATTERN]: yyyy-MM-dd[ HH:mm:ss], the pattern's form, or epoch(ms) as a number. */
    private static Object date(Matcher m, LocalDate today) {
        LocalDate day = m.group(1) == null ? today : today.plusDays(Integer.parseInt(m.group(1)));
        LocalDateTime time = m.group(2) == null ? day.atStartOfDay() : day.atTime(LocalTime.parse(m.group(2)));
        String pattern = m.group(3);
        if ("epoch".equals(pattern)) return time.atZone(ZoneId.systemDefault()).toEpochSecond();
        if ("epochms".equals(pattern)) return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        if (pattern == null) pattern = m.group(2) == null ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss";
        return time.format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
    }

    JSONArray schools() throws JSONException {
        return seed.getJSONArray("schools");
    }

    JSONObject schoolByPath(String path) throws JSONException {
        JSONArray schools = schools();
        for (int i = 0; i < schools.length(); i++) {
            if (schools.getJSONObject(i).optString("path").equals(path)) return schools.getJSONObject(i);
        }
        return null;
    }

    static JSONObject parentByLogin(JSONObject school, String login) throws JSONException {
        JSONArray parents = school.optJSONArray("parents");
        for (int i = 0; parents != null && i < parents.length(); i++) {
            JSONObject parent = parents.getJSONObject(i);
            // The app matches stored logins without regard to case, so the server does too.
            if (parent.getString("UserLogin").equalsIgnoreCase(login)) return parent;
        }
        return null;
    }

    static JSONObject child(JSONObject parent, int intranetUserID) throws JSONException {
        JSONArray children = parent.getJSONArray("children");
        for (int i = 0; i < children.length(); i++) {
            if (children.getJSONObject(i).getInt("IntranetUserID") == intranetUserID) return children.getJSONObject(i);
        }
        return null;
    }

    /** The first record with idKey == id in list listKey of a parent of the school or of a child. */
    static JSONObject record(JSONObject school, String listKey, String idKey, int id) throws JSONException {
        JSONArray parents = school.optJSONArray("parents");
        for (int i = 0; parents != null && i < parents.length(); i++) {
            JSONObject parent = parents.getJSONObject(i);
            JSONObject found = find(parent.optJSONArray(listKey), idKey, id);
            JSONArray children = parent.getJSONArray("children");
            for (int c = 0; found == null && c < children.length(); c++) {
                found = find(children.getJSONObject(c).optJSONArray(listKey), idKey, id);
            }
            if (found != null) return found;
        }
        return null;
    }

    static JSONObject find(JSONArray list, String idKey, int id) throws JSONException {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getJSONObject(i).optInt(idKey, -1) == id) return list.getJSONObject(i);
        }
        return null;
    }

    synchronized String openSession(JSONObject school, JSONObject parent) {
        String id = java.util.UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, parent);
        sessionSchools.put(id, school);
        return id;
    }

    /** The parent of a session opened at this school, or null. */
    synchronized JSONObject sessionParent(JSONObject school, String sessionID) {
        if (sessionID == null || sessionSchools.get(sessionID) != school) return null;
        return sessions.get(sessionID);
    }

    synchronized void closeSession(String sessionID) {
        sessions.remove(sessionID);
        sessionSchools.remove(sessionID);
    }

    synchronized void addAesKey(String key) {
        aesKeys.add(key);
    }

    /** Issued keys, newest first. */
    synchronized List<String> aesKeysNewestFirst() {
        List<String> keys = new ArrayList<>(aesKeys);
        java.util.Collections.reverse(keys);
        return keys;
    }
}
