package app.review2;

import io.realm.RealmObject;

/**
 * Realm row of a book's rating summary (see ReviewMeta), one per book.
 */
public class BookReviewEntity extends RealmObject {

    public int id;

    public int bookId;

    public double averageStarRating;

    public int totalReviews;

    public int getBookId() {
        return bookId;
    }

    public double getAverageStarRating() {
        return averageStarRating;
    }

    public int getTotalReviews() {
        return totalReviews;
    }
}
