/*
 * Holds one photo or video of an album as public fields; the full constructor hands every other
 * value to the shorter one and only then sets appPhotoId, so new and stored items are filled by
 * the same assignments.
 */
package app.model;

import java.util.Date;

/**
 * A photo or video of a Digital Channels album (table dc2_photo).
 */
public class Photo {

    /** AppPhotoID, the row id (0 until inserted). */
    public int appPhotoId;

    /** PhotoID on the school's server. */
    public int photoId;

    /**
     * The permission flags canComment and canFavorite sit among the counters commentTotal,
     * favoriteTotal and viewTotal; nothing here keeps a count in step with its flag.
     */
    public boolean canComment;

    public boolean canFavorite;

    public int commentTotal;

    public Date dateInput;

    public int favoriteTotal;

    /**
     * filePath, originalFilePath and downloadLink are three separate strings; none is derived from
     * another here.
     */
    public String filePath;

    /**
     * hideInAlbum and orderIndex are per-item values held as given; hiding or ordering is left to
     * the code that reads them.
     */
    public boolean hideInAlbum;

    public int orderIndex;

    public String originalFilePath;

    public String downloadLink;

    public String photoDescription;

    public String title;

    /** Type: "Photo" or "Video". */
    public String type;

    public int viewTotal;

    public int appAlbumId;

    public int appStudentId;

    /**
     * Calls the 17-argument constructor first, since Java requires this(...) to come first, then
     * sets appPhotoId, which that constructor leaves at 0.
     */
    public Photo(int appPhotoId, int photoId, boolean canComment, boolean canFavorite, int commentTotal, Date dateInput, int favoriteTotal,
                 String filePath, boolean hideInAlbum, int orderIndex, String originalFilePath, String downloadLink, String photoDescription,
                 String title, String type, int viewTotal, int appAlbumId, int appStudentId) {
        this(photoId, canComment, canFavorite, commentTotal, dateInput, favoriteTotal, filePath, hideInAlbum, orderIndex, originalFilePath,
                downloadLink, photoDescription, title, type, viewTotal, appAlbumId, appStudentId);
        this.appPhotoId = appPhotoId;
    }

    /** Leaves appPhotoId at 0 until the row is inserted. */
    public Photo(int photoId, boolean canComment, boolean canFavorite, int commentTotal, Date dateInput, int favoriteTotal,
                 String filePath, boolean hideInAlbum, int orderIndex, String originalFilePath, String downloadLink, String photoDescription,
                 String title, String type, int viewTotal, int appAlbumId, int appStudentId) {
        this.photoId = photoId;
        this.canComment = canComment;
        this.canFavorite = canFavorite;
        this.commentTotal = commentTotal;
        this.dateInput = dateInput;
        this.favoriteTotal = favoriteTotal;
        this.filePath = filePath;
        this.hideInAlbum = hideInAlbum;
        this.orderIndex = orderIndex;
        this.originalFilePath = originalFilePath;
        this.downloadLink = downloadLink;
        this.photoDescription = photoDescription;
        this.title = title;
        this.type = type;
        this.viewTotal = viewTotal;
        this.appAlbumId = appAlbumId;
        this.appStudentId = appStudentId;
    }
}
