package app.review2;

import io.realm.RealmObject;

/**
 * Realm row of one book review (see Review); the sync status is kept by enum name.
 */
public class ReviewEntity extends RealmObject {

    public String id;

    public int bookId;

    public int userId;

    public String nameZh;

    public String nameEn;

    public String content;

    public int stars;

    public int likes;

    public boolean isLiked;

    public long date;

    public String pendingSyncStatus;

    public ReviewEntity() {
        id = "";
        nameZh = "";
        nameEn = "";
        content = "";
        pendingSyncStatus = "NONE";
    }
}
