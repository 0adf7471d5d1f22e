/*
 * Builds one notice record of kind 2 on BaseRecord, either from a server JSON object or from
 * values that are already worked out. The JSON constructor picks a title by language and a stored
 * bilingual setting, parses the start and end timestamps, and works out unread, expired and
 * needsSigning flags. The second constructor copies its arguments as given and also sets index. In
 * both, count holds the unread flag and timestamp holds the start date.
 */
package app.model;

import com.ralravik.eclass.includes.MyApplication;

import app.model2.AppUtils;

import java.sql.Timestamp;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class NoticeDetail extends BaseRecord {

    public final String module, noticeNumber, signUrl;

    public final Timestamp dateStart, dateEnd;

    public final int allowLateSigning;

    public final String targetType;

    public final int starred, needsSigning, expired;

    public final int noticeId, sourceType;

    public NoticeDetail(int sourceType, SchoolInfo schoolInfo, LocalizedOption localizedOption, JSONObject jsonObject) throws JSONException {
        super(2);

        String appLang = AppUtils.getAppLanguage();

        String titleNotice = jsonObject.getString("Title");

        // Looks up the stored bilingual setting by key, school code and option id; a null result
        // simply keeps the default title.
        String bilingual = AppUtils.getStoredValue(MyApplication.instance, "NoticeBilingualDisplay", schoolInfo.schoolCode, localizedOption.id);

        // The English title is used only when the setting is "1", the app language is "en" and
        // TitleEN is non-empty. Because of short-circuiting, TitleEN is read only once the first
        // three checks pass, so a missing TitleEN throws only in that case.
        if (bilingual != null && bilingual.equals("1") &&
                appLang.equals("en") && jsonObject.getString("TitleEN").length() != 0) {

            titleNotice = jsonObject.getString("TitleEN");
        }

        int noticeIdTemp = jsonObject.getInt("NoticeID");

        String noticeNumberTemp = jsonObject.getString("NoticeNumber");

        Timestamp dateStartTemp = AppUtils.parseTimestamp(jsonObject.getString("DateStart"));

        Timestamp dateEndTemp = AppUtils.parseTimestamp(jsonObject.getString("DateEnd"));

        // Only the exact text "Y" gives 1; any other value gives 0. The result is stored in count.
        int unread = jsonObject.getString("RecordStatus").equals("Y") ? 1 : 0;

        String module = jsonObject.getString("Module");

        String signURL = jsonObject.getString("SignURL");

        int allowLateSigning = jsonObject.getString("AllowLateSigning").equals("Y") ? 1 : 0;

        String targetType = jsonObject.getString("TargetType");

        int starred;

        // IsStarred may be missing or not an integer; either case falls back to 0 instead of
        // failing the whole parse.
        try {
            starred = jsonObject.getInt("IsStarred");
        } catch (JSONException je) {
            starred = 0;
        }

        // Compared once against the current time at construction, so the flag does not update
        // later. For example, an end time one hour ago gives 1. With no late signing, that makes
        // needsSigning 0; with late signing allowed, needsSigning stays 1 while unread is 0.
        int expired = new Date(dateEndTemp.getTime()).before(new Date()) ? 1 : 0;

        // signing is still possible unless already done, or the notice expired without late signing
        int needsSigning = unread == 1 || (allowLateSigning != 1 && expired == 1) ? 0 : 1;

        this.kind = 2;

        this.name = titleNotice;
        this.count = unread;

        this.sourceType = sourceType;

        this.noticeId = noticeIdTemp;

        this.noticeNumber = noticeNumberTemp;

        this.module = module;

        this.dateStart = dateStartTemp;
        this.timestamp = dateStart;

        this.dateEnd = dateEndTemp;

        this.signUrl = signURL;

        this.allowLateSigning = allowLateSigning;

        this.targetType = targetType;

        this.starred = starred;

        this.expired = expired;

        this.needsSigning = needsSigning;
    }

    /**
     * Trusts the caller's derived flags and recomputes nothing. Note that the count argument goes
     * to index, while unread goes to count.
     */
    public NoticeDetail(int count, String title, String noticeNumber, int sourceType, int noticeId, String module, Timestamp dateStart, Timestamp dateEnd, String signUrl, int unread, int allowLateSigning, String targetType, int starred, int expired, int needsSigning) {
        super(2);

        this.index = count;
        this.kind = 2;

        this.name = title;
        this.count = unread;

        this.sourceType = sourceType;

        this.noticeId = noticeId;

        this.noticeNumber = noticeNumber;

        this.module = module;

        this.dateStart = dateStart;
        this.timestamp = dateStart;

        this.dateEnd = dateEnd;

        this.signUrl = signUrl;

        this.allowLateSigning = allowLateSigning;

        this.targetType = targetType;

        this.starred = starred;
        this.expired = expired;
        this.needsSigning = needsSigning;
    }
}
