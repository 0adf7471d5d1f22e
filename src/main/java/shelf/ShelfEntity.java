package shelf;

import io.realm.RealmObject;

/** Realm row of a bookshelf; cleared with books and categories on a reset. */
public class ShelfEntity extends RealmObject {
    public int id;
    public String name;
}
