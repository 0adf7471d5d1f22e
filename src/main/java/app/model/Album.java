/*
 * Holds one album's row as plain public fields; the single constructor copies all eleven arguments
 * into them in declaration order, and nothing here checks or derives a value.
 */
package app.model;

import java.util.Date;

/**
 * An album of Digital Channels (table dc2_album).
 */
public class Album {

    /** AppAlbumID, the row id (0 until inserted). */
    public int appAlbumId;

    /** AlbumID on the school's server. */
    public int albumId;

    public String coverPhotoPath;

    public Date dateInput;

    public boolean isFavoriteAlbum;

    public boolean isRecommendedAlbum;

    public boolean isUserReadable;

    public int orderIndex;

    public String title;

    public int appCategoryId;

    public int appStudentId;

    /**
     * No constructor leaves appAlbumId out, so a caller building an album that is not inserted yet
     * passes 0 itself; the three booleans sit side by side, so swapping two of them still
     * compiles.
     */
    public Album(int appAlbumId, int albumId, String coverPhotoPath, Date dateInput, boolean isFavoriteAlbum, boolean isRecommendedAlbum,
                 boolean isUserReadable, int orderIndex, String title, int appCategoryId, int appStudentId) {
        this.appAlbumId = appAlbumId;
        this.albumId = albumId;
        this.coverPhotoPath = coverPhotoPath;
        this.dateInput = dateInput;
        this.isFavoriteAlbum = isFavoriteAlbum;
        this.isRecommendedAlbum = isRecommendedAlbum;
        this.isUserReadable = isUserReadable;
        this.orderIndex = orderIndex;
        this.title = title;
        this.appCategoryId = appCategoryId;
        this.appStudentId = appStudentId;
    }
}
