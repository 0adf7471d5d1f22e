package app.chapters;

import io.realm.RealmObject;

/**
 * Realm row of one table-of-contents entry of a book (see reader.toc.Chapter): [position] is where
 * in its file the chapter starts (progression), [level] its depth in the table of contents.
 */
public class ChapterEntity extends RealmObject {

    public String id;

    public int bookId;

    public String title;

    public String href;

    public double position;

    public int level;

    public ChapterEntity() {
        id = "";
        title = "";
        href = "";
    }
}
