// Stand-in for the school's servers: the digital channels requests (photo albums of a child).
// The seed holds them on the child as "digitalChannel": {CategoryList, AlbumList, PhotoList}; a
// photo's likes are the UserIDs of the parents in its LikedBy. The files (FilePath) are in the
// school's files map.
// | RequestMethod             | Request                    | Result                                |
// | GetDigitalChannelPhotoList| TargetUserID (a child)     | CategoryList, AlbumList, PhotoList    |
// |                           |                            |  (IsFavorite: liked by this parent,   |
// |                           |                            |  FavoriteTotal: its number of likes)  |
// | DigitalChannelPhotoLike   | PhotoID                    | LikeResult 1 liked / 0 unliked now,   |
// |                           |                            |  PhotoInfo{FavoriteTotal, CommentTotal,|
// |                           |                            |  ViewTotal}; 400 when the photo is not |
// |                           |                            |  a child's or its CanFavorite is not 1|
// | DigitalChannelPhotoView   | PhotoID                    | PhotoInfo, ViewTotal counted up       |
package stubserver;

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

    /** The photo's counts put on row, which loses the held LikedBy. */
    private static JSONObject info(JSONObject photo, JSONObject row) throws JSONException {
        JSONArray likes = photo.optJSONArray("LikedBy");
        row.remove("LikedBy");
        return row.put("FavoriteTotal", likes == null ? 0 : likes.length())
                .put("CommentTotal", photo.optInt("CommentTotal")).put("ViewTotal", photo.optInt("ViewTotal"));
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
}
