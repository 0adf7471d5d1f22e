package books;

import io.realm.RealmObject;

/** Realm row of a book in the user's library; cleared with shelves and categories on a reset. */
public class BookRecord extends RealmObject {
    public int bookId;
    public String title;
}
