package app.model;

/**
 * A category of Digital Channels albums (table dc2_category), named in Chinese and English.
 */
public class AlbumItem {

    /** AppCategoryID, the row id. */
    public int appCategoryId;

    /** CategoryID on the school's server. */
    public String categoryId;

    public String descriptionCh;

    public String descriptionEn;

    public boolean isGeneralCategory;

    public int orderIndex;

    public int appStudentId;

    public AlbumItem(int appCategoryId, String categoryId, String descriptionCh, String descriptionEn, boolean isGeneralCategory,
                     int orderIndex, int appStudentId) {
        this.appCategoryId = appCategoryId;
        this.categoryId = categoryId;
        this.descriptionCh = descriptionCh;
        this.descriptionEn = descriptionEn;
        this.isGeneralCategory = isGeneralCategory;
        this.orderIndex = orderIndex;
        this.appStudentId = appStudentId;
    }
}
