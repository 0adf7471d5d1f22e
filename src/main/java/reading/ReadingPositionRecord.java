package reading;

import io.realm.RealmObject;

/** Realm row of a ReadingPosition; one per user and book. */
public class ReadingPositionRecord extends RealmObject {
    public int userId;
    public int bookId;
    public String chapter;
    public String locator;
    public double progression;
    public double totalProgression;
    public int position;
    public long updatedAt;
}
