// Stand-in for the school's servers: the digital channels requests (photo albums of a child).
// The seed holds them on the child as "digitalChannel": {CategoryList, AlbumList, PhotoList}; a
// photo's likes are the UserIDs of the parents in its LikedBy, its comments its Comments [{By, Text}].
// The files (FilePath) are in the school's files map.
// | RequestMethod             | Request                    | Result                                |
// | GetDigitalChannelPhotoList| TargetUserID (a child)     | CategoryList, AlbumList, PhotoList    |
// |                           |                            |  (IsFavorite: liked by this parent,   |
// |                           |                            |  FavoriteTotal: its number of likes)  |
// | DigitalChannelPhotoLike   | PhotoID                    | LikeResult 1 liked / 0 unliked now,   |
// |                           |                            |  PhotoInfo{FavoriteTotal, CommentTotal,|
// |                           |                            |  ViewTotal}; 400 when the photo is not |
// |                           |                            |  a child's or its CanFavorite is not 1|
// | DigitalChannelPhotoView   | PhotoID                    | PhotoInfo, ViewTotal counted up       |
// Pages (the parent's photoCommentUrl and photoInforUrl, on the IntranetURL, with &photoID=n):
//   .../photo_comment.php?ParentID=p&photoID=n  the photo's comments (its held Comments); its
//        get_Comment_Fav_Data() gives "CommentTotal=..&FavoriteTotal=..&ViewTotal=.." to the app
//   .../photo_info.php?ParentID=p&photoID=n     the photo's title, description and counts
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DigitalChannelRequests implements SchoolServer.Part {

    @Override
    public JSONObject answer(SchoolServer server, JSONObject school, JSONObject parent, String method, JSONObject request)
            throws JSONException {
        int user = parent.getInt("UserID");
        switch (method) {
            case "GetDigitalChannelPhotoList": {
                JSONObject child = SchoolStore.child(parent, request.optInt("TargetUserID"));
                if (child == null) return SchoolServer.error("400", "Student " + request.optInt("TargetUserID") + " is not a child of this parent");
                JSONObject held = child.optJSONObject("digitalChannel");
                JSONArray photos = new JSONArray();
                JSONArray heldPhotos = held == null ? null : held.optJSONArray("PhotoList");
                for (int i = 0; heldPhotos != null && i < heldPhotos.length(); i++) {
                    photos.put(info(heldPhotos.getJSONObject(i), new JSONObject(heldPhotos.getJSONObject(i).toString()))
                            .put("IsFavorite", liked(heldPhotos.getJSONObject(i), user) ? 1 : 0));
                }
                return SchoolServer.ok(new JSONObject()
                        .put("CategoryList", held == null ? new JSONArray() : held.optJSONArray("CategoryList"))
                        .put("AlbumList", held == null ? new JSONArray() : held.optJSONArray("AlbumList"))
                        .put("PhotoList", photos));
            }
            case "DigitalChannelPhotoLike": {
                JSONObject photo = photo(parent, request.optInt("PhotoID"));
                if (photo == null || photo.optInt("CanFavorite") != 1) return SchoolServer.error("400", "This photo can't be liked");
                JSONArray likes = photo.optJSONArray("LikedBy");
                if (likes == null) photo.put("LikedBy", likes = new JSONArray());
                boolean like = !liked(photo, user);
                if (like) {
                    likes.put(user);
                } else {
                    for (int i = likes.length() - 1; i >= 0; i--) if (likes.getInt(i) == user) likes.remove(i);
                }
                return SchoolServer.ok(new JSONObject().put("LikeResult", like ? 1 : 0).put("PhotoInfo", info(photo, new JSONObject())));
            }
            case "DigitalChannelPhotoView": {
                JSONObject photo = photo(parent, request.optInt("PhotoID"));
                if (photo == null) return SchoolServer.error("400", "No such photo");
                photo.put("ViewTotal", photo.optInt("ViewTotal") + 1);
                return SchoolServer.ok(new JSONObject().put("PhotoInfo", info(photo, new JSONObject())));
            }
            default:
                return null;
        }
    }

    /** The photo's counts put on row, which loses the held LikedBy and Comments. */
    private static JSONObject info(JSONObject photo, JSONObject row) throws JSONException {
        JSONArray likes = photo.optJSONArray("LikedBy");
        row.remove("LikedBy");
        row.remove("Comments");
        return row.put("FavoriteTotal", likes == null ? 0 : likes.length())
                .put("CommentTotal", photo.has("Comments") ? photo.getJSONArray("Comments").length() : 0).put("ViewTotal", photo.optInt("ViewTotal"));
    }

    private static boolean liked(JSONObject photo, int user) throws JSONException {
        JSONArray likes = photo.optJSONArray("LikedBy");
        for (int i = 0; likes != null && i < likes.length(); i++) if (likes.getInt(i) == user) return true;
        return false;
    }

    /** The photo of that PhotoID among the parent's children's, or null. */
    private static JSONObject photo(JSONObject parent, int id) throws JSONException {
        JSONArray children = parent.getJSONArray("children");
        for (int i = 0; i < children.length(); i++) {
            JSONObject held = children.getJSONObject(i).optJSONObject("digitalChannel");
            JSONObject photo = held == null ? null : SchoolStore.find(held.optJSONArray("PhotoList"), "PhotoID", id);
            if (photo != null) return photo;
        }
        return null;
    }

    /** Serves the comment or info page of a photo; false when the path is neither. */
    static boolean servePage(SchoolStore store, HttpExchange exchange, String path) throws IOException, JSONException {
        boolean comments = path.endsWith("/photo_comment.php");
        if (!comments && !path.endsWith("/photo_info.php")) return false;
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        JSONObject school = store.schoolByPath(path.substring(1, path.indexOf('/', 1)));
        JSONObject parent = null;
        JSONArray parents = school == null ? null : school.optJSONArray("parents");
        for (int i = 0; parents != null && i < parents.length(); i++) {
            if (query.getOrDefault("ParentID", "").equals(parents.getJSONObject(i).optString("UserID"))) parent = parents.getJSONObject(i);
        }
        JSONObject photo = null;
        try {
            photo = parent == null ? null : photo(parent, Integer.parseInt(query.getOrDefault("photoID", "")));
        } catch (NumberFormatException e) {
            photo = null;
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">");
        if (photo != null) {
            JSONObject counts = info(photo, new JSONObject());
            html.append("<script>function get_Comment_Fav_Data(){return \"CommentTotal=").append(counts.getInt("CommentTotal"))
                    .append("&FavoriteTotal=").append(counts.getInt("FavoriteTotal")).append("&ViewTotal=")
                    .append(counts.getInt("ViewTotal")).append("\";}</script></head><body><h1>").append(escape(photo.optString("Title")))
                    .append("</h1>");
            if (comments) {
                JSONArray held = photo.optJSONArray("Comments");
                html.append("<ul>");
                for (int i = 0; held != null && i < held.length(); i++) {
                    html.append("<li>").append(escape(held.getJSONObject(i).optString("By"))).append(": ")
                            .append(escape(held.getJSONObject(i).optString("Text"))).append("</li>");
                }
                html.append("</ul>");
            } else {
                html.append("<p>").append(escape(photo.optString("PhotoDescription"))).append("</p><p>")
                        .append(counts.getInt("ViewTotal")).append(" views, ").append(counts.getInt("FavoriteTotal"))
                        .append(" favourites, ").append(counts.getInt("CommentTotal")).append(" comments</p>");
            }
        } else {
            html.append("</head><body><h1>Not found</h1>");
        }
        byte[] bytes = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(photo != null ? 200 : 404, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        return true;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
