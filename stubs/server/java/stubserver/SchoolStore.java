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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
        return new SchoolStore(new JSONObject(text));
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
