package app.book2;

import io.realm.RealmObject;

/**
 * Realm row of the files kept for an opened book (its audio file and, when it has one, its text
 * file); BookFileCleanup deletes them before the next book is imported.
 */
public class BookFile extends RealmObject {

    public String id = "";

    public String audioPath = "";

    public String textPath;
}
