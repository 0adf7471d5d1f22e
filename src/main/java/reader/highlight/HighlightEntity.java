package reader.highlight;

import io.realm.RealmObject;

/**
 * Realm row of one highlight (see EpubHighlight): its id is the highlightId, the highlighted text
 * and its context are kept in three columns, style, colour and sync status by enum name.
 */
public class HighlightEntity extends RealmObject {

    public String id;

    public int bookId;

    public int userId;

    public String href;

    public String cfiRange;

    public String highlight;

    public String leftContext;

    public String rightContext;

    public String type;

    public String color;

    public String note;

    public long date;

    public String pendingSyncStatus;

    public HighlightEntity() {
        id = "";
        href = "";
        cfiRange = "";
        highlight = "";
        note = "";
        pendingSyncStatus = "NONE";
    }
}
