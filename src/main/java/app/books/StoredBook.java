package app.books;

import io.realm.RealmObject;

/**
 * Realm row of one imported book (app.book2.Book, kept as its JSON), read back by BookLoader.
 */
public class StoredBook extends RealmObject {

    public int id;

    public String json = "";
}
