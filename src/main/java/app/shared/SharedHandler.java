package app.shared;

import android.view.View;

import app.core.LocalDataStore;
import app.model.Album;
import app.model.Photo;
import app.model.SchoolInfo;

import com.android.volley.Response;
import com.ralravik.eclass.digitalchannels.PhotoListRequester;
import com.ralravik.eclass.digitalchannels.PhotoViewFragment;
import com.ralravik.eclass.login.SchoolListActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley answer listener, chosen by kind.
 * Kind 4: a school's SSO configuration (GetSSOConfig), asked when a school is picked in the school
 * list; the loading view is hidden and the picked school goes back to the login screen, which signs
 * in with the school's own login (SSO sign-in is not offered).
 * Kind 21: the answer to a digital channel photo like (DigitalChannelPhotoLike) sent by
 * PhotoActionListener; owner is the PhotoListRequester, item the Photo. The photo's counts are
 * stored, LikeResult 1 puts it in the student's favourite album and 0 takes it out, and the viewer
 * page (if still on that photo) shows the new state.
 */
public final class SharedHandler implements Response.Listener<JSONObject> {

    public final int kind;
    public final Object owner;
    public final Object item;
    public final boolean flag;

    public SharedHandler(int kind, Object owner, Object item, boolean flag) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
        this.flag = flag;
    }

    @Override
    public void onResponse(JSONObject response) {
        switch (kind) {
            case 21: {
                PhotoListRequester requester = (PhotoListRequester) owner;
                Photo photo = (Photo) item;
                try {
                    JSONObject reply = requester.crypto.decryptResponse(response);
                    if (!reply.getString("ReturnResult").equals("Y")) {
                        break;
                    }
                    JSONObject result = reply.getJSONObject("Result");
                    if (result.has("Error")) {
                        break;
                    }
                    JSONObject photoInfo = result.getJSONObject("PhotoInfo");
                    photo.favoriteTotal = photoInfo.getInt("FavoriteTotal");
                    photo.commentTotal = photoInfo.getInt("CommentTotal");
                    LocalDataStore dataStore = requester.dataStore;
                    dataStore.updatePhoto(photo);
                    // LikeResult 1 records a like and 0 removes it; any other value changes neither.
                    int likeResult = result.getInt("LikeResult");
                    Album favorites = dataStore.getFavoriteAlbum(photo.appStudentId);
                    if (likeResult == 1 && dataStore.getPhotoInAlbum(photo.photoId, photo.appStudentId) == null) {
                        dataStore.insertPhoto(new Photo(photo.photoId, photo.canComment, photo.canFavorite, photo.commentTotal,
                                photo.dateInput, photo.favoriteTotal, photo.filePath, photo.hideInAlbum, photo.orderIndex,
                                photo.originalFilePath, photo.downloadLink, photo.photoDescription, photo.title, photo.type,
                                photo.viewTotal, favorites.appAlbumId, photo.appStudentId));
                    } else if (likeResult == 0) {
                        dataStore.initDatabase();
                        dataStore.database.delete("dc2_photo", "PhotoID = ? AND AppStudentID = ? AND AppAlbumID = ?",
                                new String[]{String.valueOf(photo.photoId), String.valueOf(photo.appStudentId), String.valueOf(favorites.appAlbumId)});
                        LocalDataStore.releaseConnection();
                    }
                    PhotoViewFragment fragment = requester.photoFragment;
                    if ((likeResult == 1 || likeResult == 0) && fragment != null && fragment.photo == photo && fragment.getView() != null) {
                        fragment.setFavorite(likeResult == 1);
                        fragment.updateCounts(photo.favoriteTotal, photo.commentTotal);
                        // The lists the viewer was opened from show the new favourites on return.
                        fragment.getActivity().setResult(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 4:
            default: {
                SchoolListActivity activity = (SchoolListActivity) owner;
                activity.progressBar.setVisibility(View.GONE);
                activity.returnSelectedSchool((SchoolInfo) item);
                break;
            }
        }
    }
}
