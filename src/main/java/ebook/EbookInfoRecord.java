/*
 * Realm-managed row with the same fields and defaults as EbookInfo; extending RealmObject lets
 * Realm store and query these fields.
 */
package ebook;

import io.realm.RealmObject;

/** Realm row of an EbookInfo. */
public class EbookInfoRecord extends RealmObject {
    /**
     * Defaults to the empty string, matching EbookInfo.
     */
    public String id = "";
    public int userId;
    public int bookId;
    public String title;
    public String author;
    public String publisher;
    public String description;
    public String coverUrl;
    public String language;
    public String category;
    public String format;
    public String fileUrl;
    public long fileSize;
    public String version;
    public String isbn;
    public String publishDate;
    public String status;
    public long downloadDate;
    public long lastAccessDate;
    public double progress;
    public long expiryDate;
    public long updatedAt;
}
