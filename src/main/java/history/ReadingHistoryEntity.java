package history;

import io.realm.RealmObject;

/** Realm row of one reading-history entry (a book the user opened). */
public class ReadingHistoryEntity extends RealmObject {
    public String id = "";
    public int userId;
    public int bookId;
    public long readAt;
}
