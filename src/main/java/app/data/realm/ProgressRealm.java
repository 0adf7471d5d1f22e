package app.data.realm;

import io.realm.RealmObject;

/**
 * Realm row of the current user's reading progress in one book (see ProgressEntity).
 */
public class ProgressRealm extends RealmObject {

    public String id = "";

    public int bookId;

    public int userId;

    public String title;

    public double progress;

    public String chapterTitle;

    public long lastRead;

    public String note;

    public String getId() {
        return id;
    }

    public int getBookId() {
        return bookId;
    }

    public int getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public double getProgress() {
        return progress;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public long getLastRead() {
        return lastRead;
    }

    public String getNote() {
        return note;
    }
}
