package category;

import io.realm.RealmObject;

/** Realm row of a book category; cleared with books and shelves on a reset. */
public class CategoryEntity extends RealmObject {
    public int id;
    public String name;
}
