package app.pages;

import io.realm.RealmObject;

/**
 * Realm row of one page of a page-based book (see app.book2.BookSummary).
 */
public class PageEntity extends RealmObject {

    public String id;

    public int bookId;

    public String chapterId;

    public int pageNumber;

    public String href;

    public String headContent;

    public String bodyContent;

    public String pageType;

    public PageEntity() {
        id = "";
        chapterId = "";
        href = "";
        headContent = "";
        bodyContent = "";
    }
}
