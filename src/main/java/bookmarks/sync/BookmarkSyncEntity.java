package bookmarks.sync;

import io.realm.RealmObject;

/**
 * Realm row of one bookmark (see EpubBookmark); colour and sync status are kept by enum name.
 */
public class BookmarkSyncEntity extends RealmObject {

    public String id;

    public int bookId;

    public int userId;

    public String href;

    public String cfiRange;

    public Integer pageNum;

    public String content;

    public String color;

    public long date;

    public String pendingSyncStatus;

    public BookmarkSyncEntity() {
        id = "";
        href = "";
        content = "";
        color = BookmarkColor.BOOKMARK_YELLOW.name();
        pendingSyncStatus = "NONE";
    }
}
