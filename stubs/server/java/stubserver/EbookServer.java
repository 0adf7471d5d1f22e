// Stand-in for the e-book service (EbookLauncher.getApiBaseUrl, "https://ebooks.eclasscloud.com/api/v1"):
// a small working replacement served on the school servers' stand-in at <baseUrl>/ebooks/api/v1; point
// system property eclass.ebookUrl at it. Its books are the seed's EPUB files with their catalogue,
// stubs/ebooks/books.json; which books a parent may read is the parent's "eBooks" list (book ids) in
// stubs/seed.json. A caller is the parent whose eBookCentralSiteSecretKey (sent with the login
// answer) is the request's Bearer key; another key gets 401 {"success": false}.
// | request                              | body                        | answer                        |
// | POST books/check                     | book_id ["<id>"], user_id   | success, data [{book_id,      |
// |                                      |  (the caller's UserID)      |  available}]                  |
// | GET  books/download/<id>             | -                           | success, book_id, title,      |
// |                                      |                             |  language, page_limit (a      |
// |                                      |                             |  sample's), files [{file_name,|
// |                                      |                             |  file_size, download_url}]:   |
// |                                      |                             |  the EPUB in two parts        |
// | GET  books/download/<id>/file/<n>    | -                           | the bytes of part n           |
// A book the caller may not read is refused (403 {"success": false}); an unknown one is 404.
// Further requests go in answer() as further cases.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class EbookServer {

    static final String PATH = "/ebooks/api/v1";

    private final SchoolStore store;
    private final Path dir;
    private final JSONArray books;

    private EbookServer(SchoolStore store, Path dir) throws IOException, JSONException {
        this.store = store;
        this.dir = dir;
        this.books = new JSONObject(Files.readString(dir.resolve("books.json"), StandardCharsets.UTF_8)).getJSONArray("books");
    }

    /** Serves the e-book service at PATH on the school servers' stand-in. */
    static void attach(HttpServer http, SchoolStore store) throws IOException {
        String property = System.getProperty("stubserver.ebooks");
        Path dir = Paths.get(property != null ? property : Files.isDirectory(Paths.get("stubs/ebooks")) ? "stubs/ebooks" : "../stubs/ebooks");
        EbookProgress.attach(http, store, PATH);
        try {
            http.createContext(PATH + "/", new EbookServer(store, dir)::handle);
        } catch (JSONException e) {
            throw new IOException("bad stubs/ebooks/books.json: " + e.getMessage(), e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String route = exchange.getRequestURI().getPath().substring(PATH.length() + 1);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + PATH + "/";
            Object answer;
            synchronized (store) {
                JSONObject parent = caller(auth == null ? "" : auth.replaceFirst("^Bearer ", ""));
                answer = parent == null ? 401
                        : answer(exchange.getRequestMethod(), route.split("/"), body.isEmpty() ? new JSONObject() : new JSONObject(body), parent, base);
            }
            if (answer instanceof byte[]) {
                send(exchange, 200, "application/epub+zip", (byte[]) answer);
            } else if (answer instanceof Integer) {
                send(exchange, (Integer) answer, "application/json", new JSONObject().put("success", false)
                        .put("message", answer.equals(401) ? "Unauthenticated" : answer.equals(403) ? "Not available to this user" : "Not found")
                        .toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The answer to a caller's request: JSON, the bytes of a file, or an HTTP error status. */
    private Object answer(String method, String[] route, JSONObject body, JSONObject parent, String base)
            throws JSONException, IOException {
        if (method.equals("POST") && route.length == 2 && route[0].equals("books") && route[1].equals("check")) {
            if (body.optInt("user_id") != parent.getInt("UserID")) return 403;
            JSONArray ids = body.optJSONArray("book_id");
            JSONArray data = new JSONArray();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                String id = ids.getString(i);
                data.put(new JSONObject().put("book_id", id).put("available", mayRead(parent, book(id))));
            }
            return new JSONObject().put("success", true).put("data", data);
        }
        if (method.equals("GET") && route.length >= 3 && route[0].equals("books") && route[1].equals("download")) {
            JSONObject book = book(route[2]);
            if (book == null) return 404;
            if (!mayRead(parent, book)) return 403;
            byte[][] parts = parts(Files.readAllBytes(dir.resolve(book.getString("file"))));
            if (route.length == 5 && route[3].equals("file")) {
                int n = Integer.parseInt(route[4]);
                return n >= 1 && n <= parts.length ? parts[n - 1] : 404;
            }
            JSONArray files = new JSONArray();
            for (int n = 1; n <= parts.length; n++) {
                files.put(new JSONObject().put("file_name", book.getInt("BookID") + "_" + n + ".part")
                        .put("file_size", parts[n - 1].length)
                        .put("download_url", base + "books/download/" + book.getInt("BookID") + "/file/" + n));
            }
            JSONObject info = new JSONObject().put("success", true).put("book_id", book.getInt("BookID"))
                    .put("title", book.getString("title")).put("language", book.optString("language")).put("files", files);
            if (!book.isNull("pageLimit")) info.put("page_limit", String.valueOf(book.get("pageLimit")));
            return info;
        }
        return 404;
    }

    /** The parent whose e-book key this is, at any school, or null. */
    private JSONObject caller(String key) throws JSONException {
        JSONArray schools = store.schools();
        for (int s = 0; !key.isEmpty() && s < schools.length(); s++) {
            JSONArray parents = schools.getJSONObject(s).optJSONArray("parents");
            for (int i = 0; parents != null && i < parents.length(); i++) {
                if (key.equals(parents.getJSONObject(i).optString("eBookCentralSiteSecretKey"))) return parents.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject book(String id) throws JSONException {
        for (int i = 0; i < books.length(); i++) {
            if (String.valueOf(books.getJSONObject(i).getInt("BookID")).equals(id)) return books.getJSONObject(i);
        }
        return null;
    }

    private static boolean mayRead(JSONObject parent, JSONObject book) throws JSONException {
        JSONArray allowed = parent.optJSONArray("eBooks");
        for (int i = 0; book != null && allowed != null && i < allowed.length(); i++) {
            if (allowed.getInt(i) == book.getInt("BookID")) return true;
        }
        return false;
    }

    /** The file in two parts, as the service lists a book's download. */
    private static byte[][] parts(byte[] file) {
        int half = file.length / 2;
        return new byte[][] {Arrays.copyOfRange(file, 0, half), Arrays.copyOfRange(file, half, file.length)};
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
