/*
 * Mutable record for one announcement: id, date, both titles, state, group names and image base.
 */
package app.model;

import java.util.Date;

public final class Announcement {

    public int noticeId;
    public Date date;
    public String title;
    public String titleEn;

    public int state;

    /**
     * Returns an empty string when title is null.
     */
    public final String getTitle() {

        return title == null ? "" : title;
    }

    public String groupZh;
    public String groupEn;

    public String imageBase;
}
