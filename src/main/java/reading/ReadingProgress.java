package reading;

/** How far a user read in a book: chapter, position and percentage (see ReadingProgressRecord). */
public class ReadingProgress {
    public String id = "";
    public int userId;
    public int bookId;
    public String chapter;
    public int position;
    public double percentage;
    public long updatedAt;
}
