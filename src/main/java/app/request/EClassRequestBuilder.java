package app.request;

import app.model.AccountInfo;
import app.model.BilingualItem;
import app.model.LocalizedOption;
import app.model.SchoolInfo;

import com.ralravik.eclass.includes.json.JsonWriterHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON bodies of the requests to the central school list service and to a school's
 * web service ({"eClassRequest": {RequestMethod, SessionID, Request}}).
 */
public class EClassRequestBuilder {

    /**
     * Asks the central service for the school list version, with the schools changed since the
     * given version.
     */
    public JSONObject buildSchoolListRequest(int currentVersion) throws JSONException {
        return new JsonWriterHandler().checkSchoolVersionRequestJson(currentVersion);
    }

    /**
     * Asks a school for the version of its API (ApiRequestVersion), which decides the form of the
     * forgot-password request.
     */
    public JSONObject buildForgetPasswordVersionRequest() {
        JSONObject json = new JSONObject();
        JSONObject eClassRequest = new JSONObject();
        try {
            eClassRequest.put("RequestID", "RequestID");
            eClassRequest.put("RequestMethod", "ApiRequestVersion");
            eClassRequest.put("Request", new JSONObject());
            json.put("eClassRequest", eClassRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The login request of an account. With loginOnly the plain Login method is asked; otherwise
     * LoginAndGetChildrenListForApp, which also lists the parent's children. The AuthCode is the
     * device authorization code stored for the parent ("" when none). isExternal tells a login the
     * user typed from one of a stored account; the body is the same.
     */
    public static JSONObject buildLoginRequest(AccountInfo account, String authCode, boolean loginOnly, boolean isExternal) throws JSONException {
        com.ralravik.eclass.utils.AccountInfo login = new com.ralravik.eclass.utils.AccountInfo(account.userLogin, account.password, account.schoolCode);
        JsonWriterHandler writer = new JsonWriterHandler();
        if (loginOnly) {
            return writer.writeLoginJson(login);
        }
        return writer.writesStudentRequestJson(login, authCode == null ? "" : authCode);
    }

    /**
     * The main screen's badge request: one GetMultipleRequestResult call bundling, under
     * JsonRequestString, the list requests of the enabled modules and the push messages since
     * latestRetrieveTime ("" when none was stored). The student is the TargetUserID and the parent
     * the CurrentUserID. As in the home bundle, a type "K" school gets no announcement or homework
     * request, and class announcements and teacher comments go to type "P" schools only.
     */
    public static JSONObject buildBadgeRequest(BilingualItem student, LocalizedOption user, AccountInfo account, SchoolInfo school,
            String sessionId, String latestRetrieveTime, boolean notice, boolean payment, boolean schoolNews, boolean homework,
            boolean attendance, boolean valriVo, boolean libraryPlus, boolean survey) {
        JSONObject json = new JSONObject();
        try {
            JSONObject requests = new JSONObject();
            JSONObject target = new JSONObject().put("TargetUserID", student.id).put("CurrentUserID", user.id);
            requests.put("GetLatestPushNotificationDataByTs", subRequest("GetLatestPushNotificationDataByTs", sessionId,
                    new JSONObject().put("IntranetUserID", user.id).put("UserLogin", account.userLogin)
                            .put("LatestRetrieveTime", latestRetrieveTime == null ? "" : latestRetrieveTime)));
            if (notice) {
                requests.put("GetNoticeListForApp", subRequest("GetNoticeListForApp", sessionId, new JSONObject(target.toString())));
            }
            if (payment) {
                requests.put("GetPaymentDataForApp", subRequest("GetPaymentDataForApp", sessionId, new JSONObject(target.toString())));
            }
            if (attendance) {
                requests.put("GetStudentAttendanceInfo", subRequest("GetStudentAttendanceInfo", sessionId,
                        new JSONObject().put("IntranetUserID", student.id)));
            }
            if (valriVo) {
                requests.put("GetValriVoForApp", subRequest("GetValriVoForApp", sessionId,
                        new JSONObject().put("IntranetUserID", student.id)));
            }
            if (!"K".equals(school.schoolType)) {
                if (schoolNews) {
                    requests.put("GetAnnouncementListForApp###S", subRequest("GetAnnouncementListForApp", sessionId,
                            new JSONObject(target.toString()).put("TargetGroup", "S")));
                    if ("P".equals(school.schoolType)) {
                        requests.put("GetAnnouncementListForApp###C", subRequest("GetAnnouncementListForApp", sessionId,
                                new JSONObject(target.toString()).put("TargetGroup", "C")));
                        requests.put("GetUserCommentForApp", subRequest("GetUserCommentForApp", sessionId, new JSONObject(target.toString())));
                    }
                }
                if (homework) {
                    requests.put("GetHomeworkListForApp", subRequest("GetHomeworkListForApp", sessionId, new JSONObject(target.toString())));
                }
            }
            json = subRequest("GetMultipleRequestResult", sessionId, new JSONObject().put("JsonRequestString", requests));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** The payment records and balance of a student (GetPaymentDataForApp, TargetUserID). */
    public static JSONObject buildPaymentDataRequest(int studentIntranetId, String sessionId) throws JSONException {
        return new JsonWriterHandler().wirteEPaymentDataJsonRequest(sessionId, studentIntranetId);
    }

    /** {"eClassRequest": {RequestID, RequestMethod, SessionID, Request}}. */
    private static JSONObject subRequest(String method, String sessionId, JSONObject request) throws JSONException {
        JSONObject eClassRequest = new JSONObject();
        eClassRequest.put("RequestID", "RequestID");
        eClassRequest.put("RequestMethod", method);
        eClassRequest.put("SessionID", sessionId);
        eClassRequest.put("Request", request);
        return new JSONObject().put("eClassRequest", eClassRequest);
    }
}
