package reading;

/** A highlight of a range of text in one chapter, as kept outside Realm (see HighlightRecord). */
public class Highlight {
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
