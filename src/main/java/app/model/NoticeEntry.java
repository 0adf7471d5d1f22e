/*
 * Holds one notice list entry of kind 3 on BaseRecord: notice identifiers, titles, start and end
 * dates kept as unparsed text, a progress value and a second counter. The first constructor takes
 * an explicit sequence and count. The second leaves sequence at its default 0 and sets count to 0.
 */
package app.model;

import java.sql.Timestamp;

public final class NoticeEntry extends BaseRecord {

    public final String module, noticeNumber, signUrl;

    public final String targetType, title;

    public final int noticeId;

    public final String titleEn;

    public final int starred;

    /**
     * The only non-final field declared here, so the list order can be changed after construction.
     */
    public int sequence;

    public final String dateStartText, dateEndText;

    public final float progress;

    public final int count2;

    /**
     * Every argument is stored as given; name, count and timestamp go to the inherited BaseRecord
     * fields.
     */
    public NoticeEntry(int sequence, String module, String noticeNumber, String signUrl, String targetType, String title,
                       int noticeId, String name, String titleEn, int starred, int count, Timestamp timestamp, String dateStart, String dateEnd, float progressVal, int countVal) {
        super(3);

        this.name = name;
        this.count = count;
        this.timestamp = timestamp;

        this.sequence = sequence;


        this.module = module;

        this.noticeNumber = noticeNumber;

        this.signUrl = signUrl;

        this.targetType = targetType;

        this.title = title;

        this.noticeId = noticeId;

        this.titleEn = titleEn;

        this.starred = starred;

        // The dates stay as display text and are not parsed, unlike the Timestamp fields in
        // NoticeDetail.
        this.dateStartText = dateStart;
        this.dateEndText = dateEnd;
        this.progress = progressVal;
        this.count2 = countVal;
    }

    /**
     * For entries with no explicit position or count; sequence keeps its default 0.
     */
    public NoticeEntry(String module, String noticeNumber, String signUrl, String targetType, String title,
            int noticeId, String name, String titleEn, int starred, Timestamp timestamp, String dateStart, String dateEnd, float progressVal, int countVal) {
        super(3);

        this.name = name;
        this.timestamp = timestamp;
        this.count = 0;


        this.module = module;

        this.noticeNumber = noticeNumber;

        this.signUrl = signUrl;

        this.targetType = targetType;

        this.title = title;

        this.noticeId = noticeId;

        this.titleEn = titleEn;

        this.starred = starred;

        this.dateStartText = dateStart;
        this.dateEndText = dateEnd;
        this.progress = progressVal;
        this.count2 = countVal;
    }
}
