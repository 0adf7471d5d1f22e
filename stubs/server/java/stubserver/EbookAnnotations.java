// Stand-in for the e-book service's reader records (app/ebook/sync/*Service.kt), beside EbookServer at
// <baseUrl>/ebooks/api/v1/api/eLibPlus/eBook/. The app sends no key with these calls: a record belongs
// to the user_id and book_id in its body. The service keeps each user's bookmarks, notes and
// highlights per book (in memory, for as long as the server runs) and answers from them.
// | request (POST, JSON)                     | body                          | answer                        |
// | {bookmarks,notes,highlights}_create.php  | [record without id]           | success, <kind> [stored, with |
// |                                          |                               |  its new id]                  |
// | {bookmarks,notes,highlights}_update.php  | [record with id]              | success, <kind> [stored]      |
// | {bookmarks,notes,highlights}_delete.php  | [{id, user_id, book_id}]      | success                       |
// | records.php                              | {user_id, book_id}            | success, bookmarks, notes,    |
// |                                          |                               |  highlights, reviews (own)    |
// | reviews.php                              | {user_id, book_id}            | success, reviews, average_    |
// |                                          |                               |  star_rating (to one decimal),|
// |                                          |                               |  total_reviews                |
// | reviews_create.php                       | {user_id, book_id, content,   | success, reviews [the new one]|
// |                                          |  stars}                       |  average_star_rating, total_  |
// |                                          |                               |  reviews [as reviews.php]     |
// | reviews_like.php                         | [{id, user_id, book_id,       | success, reviews [those liked]|
// |                                          |  action}]                     |                               |
// A record without user_id or book_id, an update or delete of an id the user doesn't hold, and a
// review with empty text or stars outside 1..5 get {success: false, errorMsg}. Other readers'
// reviews come from the seed: the school key "eBookReviews" {"<BookID>": [review]}.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class EbookAnnotations {

    static final String PATH = "/api/eLibPlus/eBook/";

    private final SchoolStore store;
    /** bookmarks, notes, highlights: every user's records, each carrying its user_id and book_id. */
    private final Map<String, List<JSONObject>> records = new HashMap<>();
    /** Reviews written through the app; the seed's are read from the store. */
    private final List<JSONObject> reviews = new ArrayList<>();
    /** Review id to the users who marked it helpful. */
    private final Map<String, Set<Integer>> likes = new HashMap<>();

    private EbookAnnotations(SchoolStore store) {
        this.store = store;
        for (String kind : new String[] {"bookmarks", "notes", "highlights"}) records.put(kind, new ArrayList<>());
    }

    /** Serves the reader's records under [base] (EbookServer's path) on the school servers' stand-in. */
    static void attach(HttpServer http, SchoolStore store, String base) {
        http.createContext(base + PATH, new EbookAnnotations(store)::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath();
        name = name.substring(name.lastIndexOf('/') + 1);
        Object answer;
        try {
            Object body = new JSONTokener(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).nextValue();
            synchronized (store) {
                answer = answer(name, body);
            }
        } catch (JSONException | RuntimeException e) {
            answer = 400;
        }
        byte[] bytes = (answer instanceof Integer ? "{\"success\": false}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer instanceof Integer ? (Integer) answer : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object answer(String name, Object body) throws JSONException {
        String[] parts = name.replace(".php", "").split("_");
        List<JSONObject> held = records.get(parts[0]);
        if (held != null && parts.length == 2 && body instanceof JSONArray) {
            JSONArray list = (JSONArray) body;
            JSONArray done = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                if (!item.has("user_id") || !item.has("book_id")) return failure("user_id and book_id are required");
                JSONObject stored = item.has("id") ? find(held, item) : null;
                if (parts[1].equals("create")) {
                    JSONObject record = new JSONObject(item.toString()).put("id", UUID.randomUUID().toString());
                    held.add(record);
                    done.put(record);
                } else if (stored == null) {
                    return failure("No such record: " + item.opt("id"));
                } else if (parts[1].equals("update")) {
                    for (java.util.Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        stored.put(key, item.get(key));
                    }
                    done.put(stored);
                } else if (parts[1].equals("delete")) {
                    held.remove(stored);
                } else {
                    return 404;
                }
            }
            JSONObject answer = new JSONObject().put("success", true);
            return parts[1].equals("delete") ? answer : answer.put(parts[0], done);
        }
        JSONObject request = body instanceof JSONObject ? (JSONObject) body : null;
        if (request != null && !(request.has("user_id") && request.has("book_id"))) return failure("user_id and book_id are required");
        switch (name) {
            case "records.php": {
                JSONObject answer = new JSONObject().put("success", true);
                for (Map.Entry<String, List<JSONObject>> kind : records.entrySet()) {
                    JSONArray own = new JSONArray();
                    for (JSONObject record : kind.getValue()) if (owns(record, request)) own.put(record);
                    answer.put(kind.getKey(), own);
                }
                JSONArray own = new JSONArray();
                for (JSONObject review : reviews) {
                    if (owns(review, request)) {
                        own.put(new JSONObject().put("id", review.getString("id")).put("book_id", review.getInt("book_id"))
                                .put("content", review.getString("content")).put("stars", review.getInt("stars"))
                                .put("likes", likers(review).size()).put("is_liked", likers(review).contains(request.getInt("user_id")))
                                .put("date", review.getLong("date")));
                    }
                }
                return answer.put("reviews", own);
            }
            case "reviews.php": {
                JSONArray list = new JSONArray();
                double stars = 0;
                for (JSONObject review : bookReviews(request.getInt("book_id"))) {
                    list.put(shown(review, request.getInt("user_id")));
                    stars += review.getInt("stars");
                }
                return new JSONObject().put("success", true).put("reviews", list)
                        .put("average_star_rating", list.length() == 0 ? 0 : Math.round(stars * 10 / list.length()) / 10.0).put("total_reviews", list.length());
            }
            case "reviews_create.php": {
                if (request.optString("content").trim().isEmpty()) return failure("The review has no text");
                int stars = request.optInt("stars");
                if (stars < 1 || stars > 5) return failure("Stars must be 1 to 5");
                JSONObject review = new JSONObject(request.toString()).put("id", UUID.randomUUID().toString())
                        .put("date", System.currentTimeMillis())
                        .put("created_at", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                reviews.add(review);
                return ((JSONObject) answer("reviews.php", request)).put("reviews", new JSONArray().put(shown(review, request.getInt("user_id"))));
            }
            case "reviews_like.php": {
                JSONArray list = (JSONArray) body;
                JSONArray done = new JSONArray();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject like = list.getJSONObject(i);
                    JSONObject review = null;
                    for (JSONObject candidate : bookReviews(like.getInt("book_id"))) {
                        if (candidate.getString("id").equals(like.getString("id"))) review = candidate;
                    }
                    if (review == null) return failure("No such review: " + like.getString("id"));
                    if (like.getBoolean("action")) likers(review).add(like.getInt("user_id"));
                    else likers(review).remove(like.getInt("user_id"));
                    done.put(shown(review, like.getInt("user_id")));
                }
                return new JSONObject().put("success", true).put("reviews", done);
            }
            default:
                return 404;
        }
    }

    private static boolean owns(JSONObject record, JSONObject request) throws JSONException {
        return record.getInt("user_id") == request.getInt("user_id") && record.getInt("book_id") == request.getInt("book_id");
    }

    private static JSONObject find(List<JSONObject> held, JSONObject item) throws JSONException {
        for (JSONObject record : held) {
            if (record.getString("id").equals(item.getString("id")) && owns(record, item)) return record;
        }
        return null;
    }

    /** The seed's reviews of the book and those written since, oldest first. */
    private List<JSONObject> bookReviews(int bookId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray schools = store.schools();
        for (int s = 0; s < schools.length(); s++) {
            JSONObject seeded = schools.getJSONObject(s).optJSONObject("eBookReviews");
            JSONArray book = seeded == null ? null : seeded.optJSONArray(String.valueOf(bookId));
            for (int i = 0; book != null && i < book.length(); i++) list.add(book.getJSONObject(i).put("book_id", bookId));
        }
        for (JSONObject review : reviews) if (review.getInt("book_id") == bookId) list.add(review);
        return list;
    }

    private Set<Integer> likers(JSONObject review) throws JSONException {
        return likes.computeIfAbsent(review.getString("id"), id -> new HashSet<>());
    }

    /** A review as reviews.php lists it to [userId]. */
    private JSONObject shown(JSONObject review, int userId) throws JSONException {
        return new JSONObject().put("id", review.getString("id")).put("book_id", review.getInt("book_id"))
                .put("chi_name", review.optString("chi_name")).put("eng_name", review.optString("eng_name"))
                .put("content", review.getString("content")).put("stars", review.getInt("stars"))
                .put("like_count", likers(review).size()).put("is_liked", likers(review).contains(userId))
                .put("created_at", review.optString("created_at"));
    }

    private static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("success", false).put("errorMsg", message);
    }
}
