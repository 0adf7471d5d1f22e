package app.data.realm;

import io.realm.RealmObject;

/**
 * Realm row of one reading-progress log (see ProgressLog) waiting to be sent to the e-book server.
 */
public class ProgressLogEntity extends RealmObject {

    public String id = "";

    public int bookId;

    public int userId;

    public int progress;

    public String cfiRange;

    public Integer pageNum;

    public String content;

    public long startTimestamp;

    public long endTimestamp;
}
