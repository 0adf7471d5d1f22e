package app.request;

import app.data.AppDataHelper;
import app.model.AccountInfo;
import app.model.BilingualItem;
import app.model.LeaveRecord;
import app.model.LocalizedOption;
import app.model.SchoolInfo;
import app.model.TemperatureRecord;

import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.json.JsonWriterHandler;

import java.util.HashMap;

import org.json.JSONArray;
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
     * The request that removes an account from this device (DeleteAccountForApp): the login, the
     * device id and the push client id, under the account's session.
     */
    public static JSONObject buildDeleteAccountRequest(String sessionId, String userLogin, String deviceId, String clientId) throws JSONException {
        return new JsonWriterHandler().writeDeleteRequestJson(sessionId, userLogin, deviceId, clientId);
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
            for (String method : libraryPlus ? new String[] {"GetELibPlusLoanBookRecord", "GetELibPlusReservedBookRecord",
                    "GetELibPlusOutstandingPenalty"} : new String[0]) {
                requests.put(method, subRequest(method, sessionId, new JSONObject().put("TargetUserID", student.id)));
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

    /**
     * The announcements of one group of a student (GetAnnouncementListForApp; TargetGroup "S" for
     * the school's, "C" for the class's), with the parent as CurrentUserID, encoded with the
     * school's key by apiClient.
     */
    public static JSONObject buildAnnouncementListRequest(AccountInfo account, LocalizedOption user, BilingualItem student,
            AppDataHelper apiClient, String targetGroup) {
        JSONObject request = new JSONObject();
        try {
            request.put("TargetUserID", student.id).put("CurrentUserID", user.id).put("TargetGroup", targetGroup);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sessionId = MyApplication.getSessionId(account.appAccountId, MyApplication.instance);
        return apiClient.encryptRequest(gatewayRequest("GetAnnouncementListForApp", sessionId, request).toString());
    }

    /**
     * The daily attendance of a student (GetAttendanceDetailsForApp) for monthCount months up to
     * the given one; month counts from 0 as in Calendar and is sent from 1.
     */
    public JSONObject buildAttendanceDetailsRequest(BilingualItem student, int year, int month, String sessionId, int monthCount) throws JSONException {
        return subRequest("GetAttendanceDetailsForApp", sessionId, new JSONObject().put("TargetUserID", student.id)
                .put("Year", year).put("Month", month + 1).put("NumberOfMonthRequired", monthCount));
    }

    /** The payment records and balance of a student (GetPaymentDataForApp, TargetUserID). */
    public static JSONObject buildPaymentDataRequest(int studentIntranetId, String sessionId) throws JSONException {
        return new JsonWriterHandler().wirteEPaymentDataJsonRequest(sessionId, studentIntranetId);
    }

    /**
     * Asks a school for the signed URL of a module record shown in a web view (GetNoticeUrlForApp):
     * the student is the TargetUserID, the parent the CurrentUserID, the record id goes under
     * IntranetNoticeID and the module (e.g. "SchoolNews") under FromModule. The answer holds
     * Result.signUrl.
     */
    public static JSONObject buildNoticeUrlRequest(BilingualItem student, LocalizedOption user, int recordId, String sessionId, String module) throws JSONException {
        return subRequest("GetNoticeUrlForApp", sessionId, new JSONObject().put("TargetUserID", student.id)
                .put("CurrentUserID", user.id).put("IntranetNoticeID", recordId).put("FromModule", module));
    }

    /**
     * Asks a school for the signed URL of a survey (GetNoticeUrlForApp with FromModule "eSurvey"),
     * for a survey not stored on the device.
     */
    public static JSONObject buildSurveyNoticeUrlRequest(String sessionId, int targetUserId, int currentUserId, int intranetSurveyId) throws JSONException {
        return subRequest("GetNoticeUrlForApp", sessionId, new JSONObject().put("TargetUserID", targetUserId)
                .put("CurrentUserID", currentUserId).put("IntranetNoticeID", intranetSurveyId).put("FromModule", "eSurvey"));
    }

    /**
     * The push messages of a login since latestRetrieveTime (GetLatestPushNotificationDataByTs), in
     * the form JsonWriterHandler sends it.
     */
    public static JSONObject buildPushNotificationRequest(AccountInfo account, String latestRetrieveTime) {
        com.ralravik.eclass.utils.AccountInfo login = new com.ralravik.eclass.utils.AccountInfo(account.userLogin, account.password, account.schoolCode);
        login.setAppAccountID(account.appAccountId);
        return new JsonWriterHandler().buildRetrieveServerPushMessage(login, latestRetrieveTime == null ? "" : latestRetrieveTime);
    }

    /**
     * The ids of the push messages the school deleted for a login
     * (getUserRelatedDeletedPushMessage), asked like the noted, starred and pinned lists.
     */
    public static JSONObject buildDeletePushMessageRequest(String sessionId, String userLogin) {
        JSONObject json = new JSONObject();
        try {
            JSONObject eClassRequest = new JSONObject();
            eClassRequest.put("RequestMethod", "getUserRelatedDeletedPushMessage");
            eClassRequest.put("Request", new JSONObject().put("UserLogin", userLogin));
            eClassRequest.put("SessionID", sessionId);
            json.put("eClassRequest", eClassRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * A request in the school's form (subRequest) that can't fail: a JSONException only leaves the
     * body incomplete. The payment gateway takes the same form, with the school code (and the
     * school's URL where the gateway calls the school back) in the Request.
     */
    private static JSONObject gatewayRequest(String method, String sessionId, JSONObject request) {
        try {
            return subRequest(method, sessionId, request);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /** The order fields of a payment for one outstanding item: amount, record, item name. */
    private static JSONObject paymentItem(int paymentCode, int studentId, String itemName, String amount, String recordId,
            String schoolCode, String schoolUrl, String extra) {
        JSONObject request = new JSONObject();
        try {
            request.put("ParentUserID", paymentCode).put("StudentID", studentId).put("ItemName", itemName)
                    .put("Amount", amount).put("PaymentID", recordId).put("SchoolCode", schoolCode)
                    .put("IntranetURL", schoolUrl).put("Remark", extra == null ? "" : extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /** The state of the gateway payment uniqueCode (after the Tap &amp; Go app came back). */
    public JSONObject buildPaymentStatusQueryRequest(String uniqueCode, String schoolCode, String schoolUrl, String sessionId) {
        JSONObject request = new JSONObject();
        try {
            request.put("UniqueCode", uniqueCode).put("SchoolCode", schoolCode).put("IntranetURL", schoolUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gatewayRequest("GetPaymentStatusByUniqueCode", sessionId, request);
    }

    /** Has the gateway hand the result of payment uniqueCode on to the school. */
    public JSONObject buildSyncPaymentDataRequest(String uniqueCode, String schoolCode, String sessionId) {
        JSONObject request = new JSONObject();
        try {
            request.put("UniqueCode", uniqueCode).put("SchoolCode", schoolCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gatewayRequest("SyncPaymentDataByUniqueCode", sessionId, request);
    }

    /** Has the gateway hand the student's pending payments on to the school (need_refresh). */
    public static JSONObject buildRefreshPaymentDataRequest(int studentId, String schoolCode, String sessionId) throws JSONException {
        return subRequest("RefreshPaymentDataForApp", sessionId, new JSONObject().put("StudentID", studentId).put("SchoolCode", schoolCode));
    }

    /** An order for one item with a named provider ("alipay", "alipaycn"). */
    public JSONObject buildProviderPaymentQrRequest(int paymentCode, int studentId, String provider, String itemName, String amount,
            String recordId, String schoolCode, String schoolUrl, String sessionId, String extra) {
        JSONObject request = paymentItem(paymentCode, studentId, itemName, amount, recordId, schoolCode, schoolUrl, extra);
        try {
            request.put("ServiceProvider", provider);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gatewayRequest("GetPaymentInfoByProvider", sessionId, request);
    }

    /** The payment page of one item for a card provider ("VISAMASTER", ...). */
    public JSONObject buildProviderModuleQrRequest(int paymentCode, int studentId, String provider, String itemName, String amount,
            String recordId, String schoolCode, String schoolUrl, String sessionId, String extra) {
        JSONObject request = paymentItem(paymentCode, studentId, itemName, amount, recordId, schoolCode, schoolUrl, extra);
        try {
            request.put("ServiceProvider", provider);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gatewayRequest("GetPaymentUrlByProvider", sessionId, request);
    }

    /** An FPS order for one item; payerName is the student shown on a QR code order, or null. */
    public JSONObject buildFpsQrRequest(int paymentCode, int studentId, String itemName, String amount, String recordId,
            String payerName, String schoolCode, String schoolUrl, String sessionId, String extra) {
        JSONObject request = paymentItem(paymentCode, studentId, itemName, amount, recordId, schoolCode, schoolUrl, extra);
        try {
            request.put("PayerName", payerName == null ? "" : payerName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gatewayRequest("GetFpsPaymentInfo", sessionId, request);
    }

    /** A Tap &amp; Go order for one item. */
    public JSONObject buildTapAndGoQrRequest(String itemName, String amount, String recordId, int paymentCode, String schoolCode,
            String schoolUrl, String sessionId, int studentId, String extra) {
        return gatewayRequest("GetTapAndGoPaymentInfo", sessionId,
                paymentItem(paymentCode, studentId, itemName, amount, recordId, schoolCode, schoolUrl, extra));
    }

    /** A TNG order for one item (no provider named). */
    public JSONObject buildNoProviderQrRequest(String itemName, String amount, String recordId, int paymentCode, String schoolCode,
            String schoolUrl, String sessionId, int studentId, String extra) {
        return gatewayRequest("GetTngPaymentInfo", sessionId,
                paymentItem(paymentCode, studentId, itemName, amount, recordId, schoolCode, schoolUrl, extra));
    }

    /** A WeChat Pay order for one item. */
    public JSONObject buildWeChatQrRequest(String itemName, String amount, String recordId, int paymentCode, String schoolCode,
            String schoolUrl, String sessionId, int studentId, String extra) {
        return gatewayRequest("GetWeChatPaymentInfo", sessionId,
                paymentItem(paymentCode, studentId, itemName, amount, recordId, schoolCode, schoolUrl, extra));
    }

    /** The fee of each payment method for one item, for the method picker. */
    public static JSONObject buildPaymentItemFeeRequest(String itemName, String amount, String sessionId) {
        JSONObject request = new JSONObject();
        try {
            request.put("ItemName", itemName).put("Amount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gatewayRequest("GetPaymentItemFee", sessionId, request);
    }

    /** The page of the student's SIS payment items (EPaymentSISFragment), with the parent. */
    public static JSONObject buildSISPaymentPageRequest(int studentId, int parentId, String sessionId) {
        JSONObject request = new JSONObject();
        try {
            request.put("StudentID", studentId).put("ParentUserID", parentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gatewayRequest("GetEPaymentSISUrlForApp", sessionId, request);
    }

    /**
     * A RensaTec sick leave of the student, sent by the parent: the eClass leave it belongs to
     * (-1 for none), the leave and sick dates, the sick and symptom codes, whether the parent
     * agreed, and the record status ("A" added from a leave, "N" from a push message).
     */
    public static JSONObject buildNewRensaTecSickLeaveRequest(int studentId, int parentId, int eClassLeaveId, String leaveDate,
            String sickDate, String sickCodes, String symptomCodes, String sessionId, boolean agreed, String status) throws JSONException {
        JSONObject request = new JSONObject().put("StudentID", studentId).put("ParentUserID", parentId)
                .put("eClassLeaveID", eClassLeaveId).put("LeaveDate", leaveDate).put("SickDate", sickDate)
                .put("SickCode", sickCodes).put("SymptomCode", symptomCodes).put("IsAgreed", agreed ? 1 : 0)
                .put("RecordStatus", status);
        return subRequest("NewRensaTecSickLeave", sessionId, request);
    }

    /**
     * The books the student has borrowed from the eLibrary plus (GetELibPlusLoanBookRecord,
     * TargetUserID), encrypted with the school's key like the other eLibrary plus requests.
     */
    public static JSONObject buildBorrowedBooksRequest(int targetUserId, AppDataHelper encryptor, String sessionId) {
        JSONObject request = gatewayRequest("GetELibPlusLoanBookRecord", sessionId, jsonWith("TargetUserID", targetUserId));
        return encryptor != null ? encryptor.encryptRequest(request.toString()) : request;
    }

    private static JSONObject jsonWith(String key, int value) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The fields of a temperature / rapid test / health code record of the student, sent by the
     * parent, with the attached photos (Base64 text by number) when given.
     */
    private static JSONObject temperatureRecord(TemperatureRecord record, BilingualItem student, LocalizedOption parent,
            HashMap attachments) {
        JSONObject request = new JSONObject();
        try {
            request.put("StudentID", student.id).put("ParentUserID", parent.id).put("RecordDate", record.date)
                    .put("RecordTime", record.time).put("Temperature", record.temperatureValue == null ? "" : record.temperatureValue)
                    .put("RapidTestResult", record.rapidStatus);
            if (attachments != null) {
                JSONObject images = new JSONObject();
                for (Object key : attachments.keySet()) {
                    images.put(String.valueOf(key), String.valueOf(attachments.get(key)));
                }
                request.put("ImageData", images);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /** A rapid antigen test record with its photos (SubmitRapidAntigenTestRecord). */
    public JSONObject buildSubmitRequest(TemperatureRecord record, BilingualItem student, LocalizedOption parent, HashMap attachments,
            String sessionId) {
        return gatewayRequest("SubmitRapidAntigenTestRecord", sessionId, temperatureRecord(record, student, parent, attachments));
    }

    /** A Macau health code record with its photos (SubmitHealthCodeRecord). */
    public JSONObject buildHealthCodeSubmitRequest(TemperatureRecord record, BilingualItem student, LocalizedOption parent,
            HashMap attachments, String sessionId) {
        return gatewayRequest("SubmitHealthCodeRecord", sessionId, temperatureRecord(record, student, parent, attachments));
    }

    /** A body temperature record (SubmitBodyTemperatureRecord). */
    public JSONObject buildSubmitBodyTemperatureRequest(TemperatureRecord record, BilingualItem student, LocalizedOption parent,
            String sessionId) {
        return gatewayRequest("SubmitBodyTemperatureRecord", sessionId, temperatureRecord(record, student, parent, null));
    }

    /**
     * The student's RensaTec sick leaves (GetRensaTecSickLeaveList), answered with
     * Result.rows_sick_leave.
     */
    public static JSONObject buildRensaTecSickLeaveListRequest(int studentId, String sessionId) {
        return gatewayRequest("GetRensaTecSickLeaveList", sessionId, jsonWith("StudentID", studentId));
    }

    /**
     * Whether the student already has a RensaTec sick leave for a leave date, asked when a push
     * message offers to enter one (CheckRensaTecSickLeaveExist), answered with Result.IsExist (1 or
     * 0).
     */
    public static JSONObject buildRensaTecRecordExistsRequest(int studentId, String sessionId, String leaveDate) throws JSONException {
        return subRequest("CheckRensaTecSickLeaveExist", sessionId, new JSONObject().put("StudentID", studentId).put("LeaveDate", leaveDate));
    }

    /** The student's body temperature records (GetBodyTemperatureRecords). */
    public JSONObject buildBodyTemperatureRecordsRequest(int studentId, String sessionId) throws JSONException {
        return subRequest("GetBodyTemperatureRecords", sessionId, new JSONObject().put("StudentID", studentId));
    }

    /**
     * A student's homework list (GetHomeworkListForApp), in the form JsonWriterHandler sends it:
     * userId goes under TargetUserID and targetUserId under CurrentUserID, and a type "P" school
     * also asks for all homework.
     */
    public static JSONObject buildHomeworkListRequest(String sessionId, int targetUserId, int userId, SchoolInfo school) throws JSONException {
        JSONObject request = new JSONObject().put("TargetUserID", userId).put("CurrentUserID", targetUserId);
        if ("P".equals(school.schoolType)) {
            request.put("parGetAllHomework", "true");
        }
        JSONObject eClassRequest = new JSONObject();
        eClassRequest.put("Request", request);
        eClassRequest.put("SessionID", sessionId);
        eClassRequest.put("RequestMethod", "GetHomeworkListForApp");
        return new JSONObject().put("eClassRequest", eClassRequest);
    }

    /**
     * The surveys of a parent (GetSurveyListForApp): targetUserId under TargetUserID and
     * currentUserId under CurrentUserID. The answer lists them under Result.eSurvey.
     */
    public JSONObject buildSurveyListRequest(int targetUserId, int currentUserId, String sessionId) {
        JSONObject json = new JSONObject();
        try {
            json = subRequest("GetSurveyListForApp", sessionId,
                    new JSONObject().put("TargetUserID", targetUserId).put("CurrentUserID", currentUserId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** The student's leave records (GetStudentTakeLeaveRecords), as JsonWriterHandler asks for them. */
    public static JSONObject buildLeaveRecordRequest(int studentUserId, String sessionId) throws JSONException {
        return subRequest("GetStudentTakeLeaveRecords", sessionId, new JSONObject().put("TargetUserID", studentUserId));
    }

    /**
     * A leave application of the student by the parent (SubmitApplyLeaveRecord), in the form of
     * JsonWriterHandler.BuildApplyLeaveRequest: the record's dates, attendance type, sessions, leave
     * type, delivery method and reason (under the names the list's answer gives them), with the attached
     * images as two parallel arrays (fileID[k] is the number of ImageData[k]).
     */
    public JSONObject buildApplyLeaveRequest(LeaveRecord record, BilingualItem student, LocalizedOption parent,
            HashMap attachments, String sessionId) {
        JSONObject request = new JSONObject();
        try {
            JSONArray fileIds = new JSONArray();
            JSONArray imageData = new JSONArray();
            if (attachments != null) {
                for (Object key : attachments.keySet()) {
                    fileIds.put(key);
                    imageData.put(String.valueOf(attachments.get(key)));
                }
            }
            request.put("RecordID", record.recordId).put("ParentUserID", parent.id).put("StudentUserID", student.id)
                    .put("StartDate", record.startDate).put("StartDateType", record.startDateType)
                    .put("EndDate", record.endDate).put("EndDateType", record.endDateType)
                    .put("Duration", record.duration).put("Reason", record.reason)
                    .put("AttendanceType", record.attendanceType).put("StartSession", record.startSession)
                    .put("EndSession", record.endSession).put("LeaveTypeID", record.leaveTypeId)
                    .put("LeaveTypeName", record.leaveTypeName).put("MethodID", record.methodId).put("Method", record.method)
                    .put("fileID", fileIds).put("ImageData", imageData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gatewayRequest("SubmitApplyLeaveRecord", sessionId, request);
    }

    /** {"eClassRequest": {RequestID, RequestMethod, SessionID, Request}}. */
    /**
     * The number of unread iMail messages of a user (GetIMailUnreadCount), answered with
     * Result.UnreadCount. An empty request if it can't be built.
     */
    public static JSONObject buildIMailUnreadCountRequest(LocalizedOption user, String sessionId) {
        try {
            return subRequest("GetIMailUnreadCount", sessionId, new JSONObject().put("IntranetUserID", user.id));
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    private static JSONObject subRequest(String method, String sessionId, JSONObject request) throws JSONException {
        JSONObject eClassRequest = new JSONObject();
        eClassRequest.put("RequestID", "RequestID");
        eClassRequest.put("RequestMethod", method);
        eClassRequest.put("SessionID", sessionId);
        eClassRequest.put("Request", request);
        return new JSONObject().put("eClassRequest", eClassRequest);
    }
}
