package reading;

import io.realm.RealmObject;

/** Realm row of a ReadingProgress; one per user and book. */
public class ReadingProgressRecord extends RealmObject {
    public String id = "";
    public int userId;
    public int bookId;
    public String chapter;
    public int position;
    public double percentage;
    public long updatedAt;
}
