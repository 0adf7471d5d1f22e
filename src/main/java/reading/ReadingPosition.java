package reading;

/** The place a user stopped reading in a book, as a locator (see ReadingPositionRecord). */
public class ReadingPosition {
    public int userId;
    public int bookId;
    public String chapter;
    public String locator;
    public double progression;
    public double totalProgression;
    public int position;
    public long updatedAt;
}
