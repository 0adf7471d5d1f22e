/*
 * Survey record of kind 9, built either from separate values or from a JSON object with fixed key
 * names.
 */
package app.model;

import app.model2.AppUtils;

import java.sql.Timestamp;

import org.json.JSONException;
import org.json.JSONObject;

public final class Survey
        extends BaseRecord
{
    public final int surveyId;
    /**
     * The only mutable status field; the JSON constructor does not read it, so it starts at 0
     * there.
     */
    public int state;
    public final int recordStatus;
    public final String surveyUrl;
    public final int allowLateSigning;
    public final int allowReSign;
    public final int isAnonymous;
    public final Timestamp dateStart;
    public final Timestamp dateEnd;
    
    /**
     * Also sets the inherited index and name from pos and title.
     */
    public Survey(
            final int         pos,
            final int         surveyID,
            final String      title,
            final int         recordStatus,
            final int         state,
            final int         allowLateSigning,
            final int         allowReSign,
            final int         isAnonymous,
            final Timestamp dateStart,
            final Timestamp dateEnd,
            final String      surveyURL)
    {
        super(9);
        index = pos;
        name = title;
        surveyId = surveyID;
        this.state = state;
        this.recordStatus = recordStatus;
        this.allowLateSigning = allowLateSigning;
        this.allowReSign = allowReSign;
        this.isAnonymous = isAnonymous;
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
        surveyUrl = surveyURL;
    }

    /**
     * Every key is required and case-sensitive, such as "SurveyID". A missing or wrongly typed
     * value makes getInt or getString throw JSONException, and the inherited index stays 0. Both
     * date strings go through AppUtils.parseTimestamp.
     */
    public Survey(
            final JSONObject j) 
                    throws JSONException
    {
        super(9);
        surveyId = j.getInt("SurveyID");
        name = j.getString("Title");
        dateStart = AppUtils.parseTimestamp(j.getString("DateStart"));
        dateEnd = AppUtils.parseTimestamp(j.getString("DateEnd"));
        recordStatus = j.getInt("RecordStatus");
        surveyUrl = j.getString("SurveyURL");
        allowLateSigning = j.getInt("AllowLateSigning");
        allowReSign = j.getInt("AllowReSign");
        isAnonymous = j.getInt("IsAnonymous");
    }
}
