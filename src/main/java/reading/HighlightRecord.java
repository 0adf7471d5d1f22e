/*
 * Holds the same nine fields, with the same names and types, as Highlight, so either can be copied
 * into the other field by field.
 */
package reading;

import io.realm.RealmObject;

/** Realm row of a Highlight. */
public class HighlightRecord extends RealmObject {
    public String id = "";
    public int userId;
    public int bookId;
    public String chapter;
    public int startOffset;
    public int endOffset;
    public String text;
    public String color;
    public long createdAt;
}
