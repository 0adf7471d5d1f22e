/*
 * Holds one user's reading totals for one book as a Realm row, with public fields and read-only
 * getters.
 */
package app.data.realm;

import io.realm.RealmObject;

/**
 * Realm row of the current user's reading activity on one book (see EPUBActivity).
 */
public class BookRealm extends RealmObject {

    /**
     * Starts as an empty string, never null, until the row's key is set.
     */
    public String id = "";

    public int bookId;

    public int userId;

    /**
     * Boxed types, so null can mean the value is unknown.
     */
    public Long lastAccessed;

    public Integer maxProgress;

    public int totalReadingTime;

    public int totalViews;

    public String getId() {
        return id;
    }

    public int getBookId() {
        return bookId;
    }

    public int getUserId() {
        return userId;
    }

    public Long getLastAccessed() {
        return lastAccessed;
    }

    public Integer getMaxProgress() {
        return maxProgress;
    }

    public int getTotalReadingTime() {
        return totalReadingTime;
    }

    public int getTotalViews() {
        return totalViews;
    }
}
