// Stand-in for the e-book service's reading-progress calls (app/ebook/sync/ProgressService.kt), beside
// EbookServer at <baseUrl>/ebooks/api/v1/api/eLibPlus/eBook/. The app sends no key with them: a log
// belongs to the user_id (the reader's ReaderConstants.userId) and book_id in its body. The service keeps each log it is
// sent (in memory, for as long as the server runs) and answers the reading activity from them.
// | request (POST, JSON)     | body                                   | answer                            |
// | books_progress.php       | {user_id, book_id, progress, cfi_range,| success                           |
// |                          |  page_num, content, start_timestamp,   |                                   |
// |                          |  end_timestamp, device_type}           |                                   |
// | books_activity_info.php  | {user_id, book_id}                     | success, data {id, user_id,       |
// |                          |                                        |  book_id, last_accessed (ms),     |
// |                          |                                        |  max_progress, total_reading_time |
// |                          |                                        |  (s), total_views (logs)}         |
// A missing field, progress outside 0..100 or an end before the start get
// 400 {success: false, error}.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class EbookProgress {

    static final String PATH = "/api/eLibPlus/eBook/";

    private final SchoolStore store;
    /** Every log sent, as sent. */
    private final List<JSONObject> logs = new ArrayList<>();

    private EbookProgress(SchoolStore store) {
        this.store = store;
    }

    /** Serves the two calls under [base] (EbookServer's path) on the school servers' stand-in. */
    static void attach(HttpServer http, SchoolStore store, String base) {
        EbookProgress progress = new EbookProgress(store);
        http.createContext(base + PATH + "books_progress.php", progress::handle);
        http.createContext(base + PATH + "books_activity_info.php", progress::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String answer;
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (store) {
                answer = (path.endsWith("books_progress.php") ? keep(body) : activity(body)).toString();
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            answer = "{\"success\": false, \"error\": " + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject keep(JSONObject log) throws JSONException {
        log.getInt("user_id");
        log.getInt("book_id");
        int progress = log.getInt("progress");
        if (progress < 0 || progress > 100) throw new JSONException("progress out of range: " + progress);
        if (log.getLong("end_timestamp") < log.getLong("start_timestamp")) throw new JSONException("end before start");
        logs.add(log);
        return new JSONObject().put("success", true);
    }

    /** The user's reading activity in the book, from the logs kept. */
    private JSONObject activity(JSONObject body) throws JSONException {
        int userId = body.getInt("user_id");
        int bookId = body.getInt("book_id");
        long last = 0;
        long seconds = 0;
        int max = 0;
        int views = 0;
        for (JSONObject log : logs) {
            if (log.getInt("user_id") != userId || log.getInt("book_id") != bookId) continue;
            views++;
            max = Math.max(max, log.getInt("progress"));
            last = Math.max(last, log.getLong("end_timestamp"));
            seconds += (log.getLong("end_timestamp") - log.getLong("start_timestamp")) / 1000;
        }
        JSONObject data = new JSONObject().put("id", userId + "-" + bookId).put("user_id", userId).put("book_id", bookId)
                .put("max_progress", max).put("total_reading_time", seconds).put("total_views", views);
        data.put("last_accessed", views == 0 ? JSONObject.NULL : (Object) last);
        return new JSONObject().put("success", true).put("data", data);
    }
}
