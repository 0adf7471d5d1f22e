/*
 * Builds the JSON request bodies that the app sends to its server, one builder method per server
 * action. Most builders nest a Request object of parameters inside an eClassRequest envelope that
 * carries RequestMethod, often SessionID and sometimes RequestID. The school-list and chat-room
 * builders instead put RequestMethod and their parameters at the top level of a single object. No
 * state is shared between calls: each method creates fresh JSONObjects and returns them. The
 * announcement, teacher-message and homework-image builders can pass their result through an
 * AESHandler, and buildMergedRequest reuses several other builders to bundle their requests into
 * one GetMultipleRequestResult call.
 */
package com.ralravik.eclass.includes.json;

import android.os.Build;
import android.util.Base64;

import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.encrypt.AESHandler;
import com.ralravik.eclass.utils.AccountInfo;
import com.ralravik.eclass.utils.ApplyLeaveRecord;
import com.ralravik.eclass.utils.GroupMessage;
import com.ralravik.eclass.utils.GroupMessageUserInfo;
import com.ralravik.eclass.utils.MessageGroup;
import com.ralravik.eclass.utils.Parent;
import com.ralravik.eclass.utils.PushNotification;
import com.ralravik.eclass.utils.School;
import com.ralravik.eclass.utils.Student;
import com.ralravik.eclass.utils.User;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Although the class extends JSONObject, no method reads or writes the instance's own entries;
 * every builder assembles and returns separate objects, so one instance can serve any number of
 * calls.
 */
public class JsonWriterHandler extends JSONObject
{

	// Write json for common requests below

	public JSONObject writeLoginJson(AccountInfo message) throws JSONException
	{
		// Three levels are built from the inside out: credentials go into the Request object, that
		// goes into the envelope with RequestMethod Login, and the envelope goes into the returned
		// wrapper. No SessionID is added because none exists before login.
		JSONObject json_login_request = new JSONObject();
		JSONObject jsonObject_eClassRequest = new JSONObject();
		JSONObject jsonObject_request = new JSONObject();

		jsonObject_request.put("UserName", message.getUserName());
		jsonObject_request.put("Password", message.getPassword());

		jsonObject_eClassRequest.put("RequestID", "RequestID");
		jsonObject_eClassRequest.put("RequestMethod", "Login");
		jsonObject_eClassRequest.put("APIKey", "APIKey");

		jsonObject_eClassRequest.put("Request", jsonObject_request);
		json_login_request.put("eClassRequest", jsonObject_eClassRequest);

		return json_login_request;
	}

	public JSONObject writesStudentRequestJson(AccountInfo accountInfo, String authCode) throws JSONException
	{
		// Sends the same credentials as the login request plus the AuthCode, under
		// LoginAndGetChildrenListForApp; like login, the envelope carries no SessionID.
		JSONObject json_student_request = new JSONObject();
		JSONObject json_eclass_request = new JSONObject();
		JSONObject request = new JSONObject();

		request.put("UserName", accountInfo.getUserName());
		request.put("Password", accountInfo.getPassword());
		request.put("AuthCode", authCode);

		json_eclass_request.put("RequestMethod", "LoginAndGetChildrenListForApp");
		json_eclass_request.put("Request", request);
		json_student_request.put("eClassRequest", json_eclass_request);

		return json_student_request;
	}

	/* Generate StudentAttendanceRequest Json*/
	public JSONObject writeStudentAttendanceInfoJson(int studentIntranetUserID, String sessionID) throws JSONException
	{
		JSONObject json_student_request = new JSONObject();
		JSONObject json_eclass_request = new JSONObject();
		JSONObject request = new JSONObject();

		// This request identifies the student by the IntranetUserID key, not the TargetUserID key
		// that most other builders use.
		request.put("IntranetUserID", studentIntranetUserID);

		json_eclass_request.put("Request", request);
		json_eclass_request.put("SessionID", sessionID);
		json_eclass_request.put("RequestMethod", "GetStudentAttendanceInfo");
		json_student_request.put("eClassRequest", json_eclass_request);

		return json_student_request;
	}

	/* Generate schoolListRequestJson*/
	public JSONObject schoolListRequestJson() throws JSONException
	{
		// Unlike the eClassRequest builders, this request is a single flat object holding only
		// RequestMethod.
		JSONObject json_schools_request = new JSONObject();
		json_schools_request.put("RequestMethod", "getSchoolData");
		return json_schools_request;
	}

	public JSONObject checkSchoolVersionRequestJson() throws JSONException
	{
		JSONObject json_schools_request = new JSONObject();
		json_schools_request.put("RequestMethod", "getSchoolListVersion");
		return json_schools_request;
	}

	public JSONObject checkSchoolVersionRequestJson(int AppSchoolListVersion) throws JSONException
	{
		// This overload adds the app's current list version together with fixed AppName and AppOS
		// literals and uses a different RequestMethod from the no-argument version.
		JSONObject json_schools_request = new JSONObject();
		json_schools_request.put("RequestMethod", "getSchoolListVersionWithNewSchoolData");
		json_schools_request.put("AppSchoolListVersion", AppSchoolListVersion);
		json_schools_request.put("AppName", "eClassApp");
		json_schools_request.put("AppOS", "Android");
		return json_schools_request;
	}

	public JSONObject writeSchoolBannerJson(String sessionID) throws JSONException
	{
		JSONObject json_student_request = new JSONObject();
		JSONObject json_eclass_request = new JSONObject();
		json_eclass_request.put("SessionID", sessionID);
		json_eclass_request.put("RequestMethod", "GetSchoolBannerUrl");
		json_student_request.put("eClassRequest", json_eclass_request);

		return json_student_request;
	}

	public JSONObject wirteHomeworkListJsonRequest(String sessionID, int targetUserID, int userID, School school)throws JSONException{
		JSONObject request = new JSONObject();
		JSONObject json_student_request = new JSONObject();
		JSONObject json_eclass_request = new JSONObject();
		// The userID argument is written as TargetUserID and targetUserID as CurrentUserID.
		// buildMergedRequest passes the parent's ID as targetUserID and the student's ID as
		// userID, so the request it builds carries the student as TargetUserID and the parent as
		// CurrentUserID.
		request.put("TargetUserID", userID);
		request.put("CurrentUserID", targetUserID);
		// Only school type "P" adds parGetAllHomework, and it is added as the string "true", not a
		// JSON boolean. A null school type throws NullPointerException here because equals is
		// called on it.
		if (school.getSchoolType().equals("P")){
			request.put("parGetAllHomework", "true");
		}
		json_eclass_request.put("Request", request);
		json_eclass_request.put("SessionID", sessionID);
		json_eclass_request.put("RequestMethod", "GetHomeworkListForApp");
		json_student_request.put("eClassRequest", json_eclass_request);

		return json_student_request;
	}

	public JSONObject writeDeleteRequestJson(String sessionID, String UserLogin, String DeviceID, String geTuiClientID) throws JSONException{
		JSONObject request = new JSONObject();
		JSONObject json_student_request = new JSONObject();
		JSONObject json_eclass_request = new JSONObject();
		// The Request carries three identifiers taken as given; a null argument leaves its key
		// out, because JSONObject.put with a null value removes the mapping.
		request.put("UserLogin", UserLogin);
		request.put("DeviceID", DeviceID);
		request.put("GeTuiClientID", geTuiClientID);
		json_eclass_request.put("Request", request);
		json_eclass_request.put("SessionID", sessionID);
		json_eclass_request.put("RequestMethod", "DeleteAccountForApp");
		json_student_request.put("eClassRequest", json_eclass_request);

		return json_student_request;
	}

	public static JSONObject writeENoticeRequestJson(Student student, User accountUser, String sessionID) throws JSONException{
		// Static, so it can be called without an instance. buildMergedRequest passes a Parent as
		// accountUser, so CurrentUserID becomes the parent's user ID.
		JSONObject JSONRequest = new JSONObject();
		JSONObject eClassRequest = new JSONObject();
		JSONObject request = new JSONObject();

		request.put("TargetUserID", student.getUserID());		
		request.put("CurrentUserID", accountUser.getUserID());		

		eClassRequest.put("SessionID", sessionID);
		eClassRequest.put("RequestMethod", "GetNoticeListForApp");
		eClassRequest.put("Request", request);
		JSONRequest.put("eClassRequest",eClassRequest);

		return JSONRequest;
	}

	public static JSONObject writeGetENoticeUrlRequestJson(Student student, User accountUser, int intranetNoticeID, String sessionID) throws JSONException{
		JSONObject JSONRequest = new JSONObject();
		JSONObject eClassRequest = new JSONObject();
		JSONObject request = new JSONObject();

		request.put("TargetUserID", student.getUserID());		
		request.put("CurrentUserID", accountUser.getUserID());		
		// Same shape as the notice-list request, plus the ID of the single notice whose URL is
		// wanted.
		request.put("IntranetNoticeID", intranetNoticeID);		

		eClassRequest.put("SessionID", sessionID);
		eClassRequest.put("RequestMethod", "GetNoticeUrlForApp");
		eClassRequest.put("Request", request);
		JSONRequest.put("eClassRequest",eClassRequest);

		return JSONRequest;
	}

	public JSONObject writeGalmeVoDetailsRequestJSON(Student student, int year, int month, String sessionID, int NumberOfMonthRequired) throws JSONException{
		JSONObject JSONRequest = new JSONObject();
		JSONObject eClassRequest = new JSONObject();
		JSONObject request = new JSONObject();

		request.put("TargetUserID", student.getUserID());
		request.put("Year", year);
		// The month value sent is one higher than the argument: a caller's 0 is sent as 1 and 11
		// as 12. The year is sent unchanged.
		request.put("Month", month + 1); // The month value needs +1 
		request.put("NumberOfMonthRequired", NumberOfMonthRequired);

		eClassRequest.put("SessionID", sessionID);
		eClassRequest.put("RequestMethod", "GetAttendanceDetailsForApp");
		eClassRequest.put("Request", request);
		JSONRequest.put("eClassRequest",eClassRequest);

		// Logs the full request text before returning it.
		GlobalFunction.showLog("i","JSONRequest", JSONRequest.toString());

		return JSONRequest;
	}

	public JSONObject wirteEPaymentDataJsonRequest(String sessionID, int studentIntranetID) throws JSONException{

		JSONObject request = new JSONObject();
		JSONObject json_student_request = new JSONObject();
		JSONObject json_eclass_request = new JSONObject();
		// The student ID goes under TargetUserID; the envelope has no RequestID.
		request.put("TargetUserID", studentIntranetID);
		json_eclass_request.put("Request", request);
		json_eclass_request.put("SessionID", sessionID);
		json_eclass_request.put("RequestMethod", "GetPaymentDataForApp");
		json_student_request.put("eClassRequest", json_eclass_request);

		return json_student_request;
	}

	public JSONObject writeGetStudentTakeLeaveRecordsRequestt(String sessionID, int studentIntranetID) throws JSONException{

		JSONObject request = new JSONObject();
		JSONObject json_student_request = new JSONObject();
		JSONObject json_eclass_request = new JSONObject();
		request.put("TargetUserID", studentIntranetID);
		json_eclass_request.put("Request", request);
		json_eclass_request.put("SessionID", sessionID);
		json_eclass_request.put("RequestMethod", "GetStudentTakeLeaveRecords");
		// This envelope carries a fixed RequestID literal in addition to the session and method.
		json_eclass_request.put("RequestID", "RequestID");
		json_student_request.put("eClassRequest", json_eclass_request);

		return json_student_request;
	}

	public JSONObject writeGetStudentTakeLeaveSettingRequestt(String sessionID) throws JSONException{

		// The Request object is left empty but still attached, so the server receives Request as
		// {} rather than no Request key at all.
		JSONObject request = new JSONObject();
		JSONObject json_student_request = new JSONObject();
		JSONObject json_eclass_request = new JSONObject();
		json_eclass_request.put("Request", request);
		json_eclass_request.put("SessionID", sessionID);
		json_eclass_request.put("RequestMethod", "GetStudentTakeLeaveSettings");
		json_eclass_request.put("RequestID", "RequestID");
		json_student_request.put("eClassRequest", json_eclass_request);

		return json_student_request;
	}

	/** Announcement list **/
	public JSONObject buildGetAnnouncementRequest(AccountInfo accountInfo, Parent parent, Student student, AESHandler aesHandler, String targetGroup){
		// Unlike the builders above, this one takes no session argument and catches JSONException
		// itself instead of declaring it. TargetGroup is written as given; buildMergedRequest
		// passes "S" and, for type "P" schools, "C".
		JSONObject eclass_request = new JSONObject();
		JSONObject request = new JSONObject();
		JSONObject header = new JSONObject();
		try {
            header.put("RequestMethod", "GetAnnouncementListForApp");
            header.put("RequestID", "RequestID");
            // The session ID is looked up from the application using the account's app account ID
            // rather than passed in by the caller.
            header.put("SessionID", MyApplication.getSessionId(accountInfo.getAppAccountID(),MyApplication.instance));
            request.put("TargetUserID", student.getUserID());
            request.put("CurrentUserID", parent.getUserID());
            request.put("TargetGroup", targetGroup);
            header.put("Request", request);
            eclass_request.put("eClassRequest", header);

		} catch (JSONException e) {
			// On JSONException the trace is printed and the method carries on. Because the
			// envelope is put into eclass_request as the last step, a failure at any earlier put
			// leaves the returned object as {}.
			e.printStackTrace();
		}
		GlobalFunction.showLog("i", "announcement_request", eclass_request.toString());

		// With a handler, the returned object is whatever EncodeInfo builds from the serialized
		// plain request, not the plain request itself. With null, the plain request is returned;
		// buildMergedRequest always passes null so its nested copies stay unencrypted.
		if(aesHandler!=null) eclass_request = aesHandler.EncodeInfo(eclass_request.toString());

		return eclass_request;
	}

    /** Check Teacher Message**/
    public JSONObject writeGetTeacherMessageRequest(AccountInfo accountInfo, Student student, AESHandler aesHandler){
		// Same envelope and session lookup as the announcement builder, but the Request holds only
		// the student ID and the method is GetUserCommentForApp.
		JSONObject eclass_request = new JSONObject();
		JSONObject request = new JSONObject();
		JSONObject header = new JSONObject();
		try {
            header.put("RequestMethod", "GetUserCommentForApp");
            header.put("RequestID", "RequestID");
            header.put("SessionID", MyApplication.getSessionId(accountInfo.getAppAccountID(),MyApplication.instance));
            request.put("TargetUserID", student.getUserID());
            header.put("Request", request);
            eclass_request.put("eClassRequest", header);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The log uses the same tag as the announcement builder, so both requests appear under one
		// tag when filtering logs.
		GlobalFunction.showLog("i", "announcement_request", eclass_request.toString());

		if(aesHandler!=null) eclass_request = aesHandler.EncodeInfo(eclass_request.toString());

		return eclass_request;
	}



	public JSONObject writeGetHomeWorkTodayImageRequest(AccountInfo accountInfo, Student student, AESHandler aesHandler){
		// Same construction as the teacher-message builder, differing only in RequestMethod
		// GetHomeworkImageForApp; encryption follows the same null-handler rule.
		JSONObject eclass_request = new JSONObject();
        JSONObject request = new JSONObject();
        JSONObject header = new JSONObject();
		try {
            header.put("RequestMethod", "GetHomeworkImageForApp");
            header.put("RequestID", "RequestID");
            header.put("SessionID", MyApplication.getSessionId(accountInfo.getAppAccountID(),MyApplication.instance));
            request.put("TargetUserID", student.getUserID());
            header.put("Request", request);
            eclass_request.put("eClassRequest", header);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		GlobalFunction.showLog("i", "announcement_request", eclass_request.toString());

		if(aesHandler!=null) eclass_request = aesHandler.EncodeInfo(eclass_request.toString());

		return eclass_request;
	}

	public JSONObject writemedicalCaringJsonRequest(String sessionID, int userID, School school) throws JSONException{
		JSONObject request = new JSONObject();
		JSONObject json_student_request = new JSONObject();
		JSONObject json_eclass_request = new JSONObject();
		// The student is sent under IntranetUserID, and the finished request is logged before it
		// is returned.
		request.put("IntranetUserID", userID);
		json_eclass_request.put("Request", request);
		json_eclass_request.put("SessionID", sessionID);
		json_eclass_request.put("RequestMethod", "GetValriVoForApp");
		json_student_request.put("eClassRequest", json_eclass_request);

		GlobalFunction.showLog("i", "ValriVoJsonRequest", json_student_request.toString());

		return json_student_request;
	}

	/** Check Push Message**/
	public JSONObject writeUploadPushMessageIsReadStatusRequest(AccountInfo accountInfo, ArrayList<PushNotification> PushNotificationList){

		// Joins the IntranetReferenceID of each notification into one comma-separated string and
		// sends it with the account's user name. The result is neither logged nor encrypted.
		JSONObject jrequest = new JSONObject();
		JSONObject request_method = new JSONObject();
		JSONObject eClassRequest = new JSONObject();
		String PushMessageIsReadStringArray = "";

		// The loop stops one short of the end so that no trailing comma is written. For IDs 5, 7
		// and 9 it appends "5,7," and the step below adds "9", giving "5,7,9".
		for (int i = 0; i <PushNotificationList.size() -1; i++) {
			PushMessageIsReadStringArray += PushNotificationList.get(i).getIntranetReferenceID() + ",";
		}

		// Get the last data of List
		if (!PushNotificationList.isEmpty()) {
			// The isEmpty check keeps size() - 1 from becoming -1; an empty list sends an empty
			// string, and a single item sends just its ID with no comma.
			PushMessageIsReadStringArray += PushNotificationList.get(PushNotificationList.size() -1).getIntranetReferenceID();
		}

		// Build the read-status update request
		try {
            // The session ID again comes from the application's lookup by app account ID, not from
            // a caller argument.
            jrequest.put("UserLogin", accountInfo.getUserName());
            jrequest.put("IntranetReferenceIdList", PushMessageIsReadStringArray);       
            request_method.put("RequestMethod", "UpdatePushMessageReadStatus");
            request_method.put("SessionID", MyApplication.getSessionId(accountInfo.getAppAccountID(),MyApplication.instance));
            request_method.put("Request", jrequest);
            eClassRequest.put("eClassRequest", request_method);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return eClassRequest;
	}

	public JSONObject BuildApplyLeaveRequest(ApplyLeaveRecord record, Student student, Parent parUserID, HashMap<Integer, String> imageDataMap, String sessionID){
		// Turns the map of attachment images into two parallel JSON arrays and sends them with the
		// leave record fields under SubmitApplyLeaveRecord. An empty map sends two empty arrays.
		JSONObject eclass_request = new JSONObject();
		JSONObject request_method = new JSONObject();
		JSONObject request = new JSONObject();

		JSONArray imageDataArray = new JSONArray();
		JSONArray fileIDArray = new JSONArray();

		// Both arrays are written at the same index i in the same loop pass, so fileID[k] always
		// belongs with ImageData[k]. The order of those pairs follows the HashMap's iteration
		// order, which is not the key order.
		int i =0;
		for (Map.Entry<Integer, String> entry : imageDataMap.entrySet()) {
			int fileID = entry.getKey();
			String imageString = entry.getValue();

			try {
				fileIDArray.put(i,fileID);
				imageDataArray.put(i,imageString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			i++;
		}

		try {

			request_method.put("RequestMethod", "SubmitApplyLeaveRecord");
            request_method.put("SessionID", sessionID);
            request.put("RecordID", record.getRecordID());
            // The parent's user ID is read from the Parent argument named parUserID.
            request.put("ParentUserID", parUserID.getUserID());
			request.put("StudentUserID", student.getUserID());
            request.put("StartDate", record.getStartDate());
            request.put("StartDateType", record.getStartDateType());
            request.put("EndDate", record.getEndDate());
            request.put("EndDateType", record.getEndDateType());
            request.put("Duration", record.getDuration());
            request.put("Reason", record.getReason());

			request.put("fileID", fileIDArray);
			request.put("ImageData", imageDataArray);


            request_method.put("Request", request);

            eclass_request.put("eClassRequest", request_method);



		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The log line holds the whole request, including every image string, so its length grows
		// with the attachment data.
		GlobalFunction.showLog("i", "ApplyLeaveRequest", eclass_request.toString());

		return eclass_request;
	}

	public JSONObject buildLeaveRecordImageRequest(ApplyLeaveRecord record , String sessionID){

		// Fetches the images of one leave record, identified only by its record ID, and logs the
		// request before returning it.
		JSONObject JSONRequest = new JSONObject();
		JSONObject eClassRequest = new JSONObject();
		JSONObject request = new JSONObject();

		try {

			request.put("RecordID", record.getRecordID());
			eClassRequest.put("SessionID", sessionID);
			eClassRequest.put("RequestMethod", "GetLeaveRecordImages");
			eClassRequest.put("Request", request);
			JSONRequest.put("eClassRequest",eClassRequest);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		GlobalFunction.showLog("i", "JSONRequest", JSONRequest.toString());

		return JSONRequest;

	}
	
	
	public JSONObject buildRetrieveLatestServerTimeForPushMessage(){

		JSONObject JSONRequest = new JSONObject();
		JSONObject eClassRequest = new JSONObject();

		try {
			// This request takes no arguments: RequestID and SessionID are fixed literals equal to
			// their key names.
			eClassRequest.put("RequestID", "RequestID");
			eClassRequest.put("RequestMethod", "GetCurrentServerDateTime");
			eClassRequest.put("SessionID", "SessionID");
			// Request is put as the string "{}" rather than a nested JSONObject, so it serializes
			// as a quoted string.
			eClassRequest.put("Request", "{}");
			JSONRequest.put("eClassRequest", eClassRequest);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return JSONRequest;

	}


	public JSONObject buildRetrieveServerPushMessage(AccountInfo account, String LastTimes){

		JSONObject JSONRequest = new JSONObject();
		JSONObject eClassRequest = new JSONObject();
		JSONObject request = new JSONObject();

		try {

			request.put("UserLogin", account.getUserName());
			// The last retrieve time is passed through as the caller's string without any parsing
			// or formatting.
			request.put("LastRetrieveTime", LastTimes);
			eClassRequest.put("Request", request);

			eClassRequest.put("RequestID", "RequestID");
			eClassRequest.put("RequestMethod", "GetLatestPushNotificationDataByTs");
			eClassRequest.put("SessionID", MyApplication.getSessionId(account.getAppAccountID(), MyApplication.instance));
			// An extra key named after the method is placed at envelope level with the string
			// value "1".
			eClassRequest.put("GetLatestPushNotificationDataByTs", "1");
			JSONRequest.put("eClassRequest", eClassRequest);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return JSONRequest;

	}


	public JSONObject buildValidateDeviceAuthCodeRequest(String authCode, String deviceID, int parentUserID, String sessionID){

		JSONObject JSONRequest = new JSONObject();
		JSONObject eClassRequest = new JSONObject();
		JSONObject request = new JSONObject();

		try {

			// The parent's user ID is sent under TargetUserID together with the auth code and
			// device ID to validate.
			request.put("TargetUserID", parentUserID);
			request.put("AuthCode", authCode);
			request.put("DeviceID", deviceID);
			eClassRequest.put("Request", request);

			eClassRequest.put("RequestID", "RequestID");
			eClassRequest.put("RequestMethod", "ValidateDeviceAuthCode");
			eClassRequest.put("SessionID", sessionID);
			JSONRequest.put("eClassRequest", eClassRequest);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return JSONRequest;

	}
	
	
	public JSONObject buildMergedRequest(Student student, Parent parent, AccountInfo account,
                                         School school, String sessionID, boolean eNoticeEnabled,
			boolean ePaymentEnabled,
			boolean schoolNewsEnabled,
			boolean eHomeworkEnabled,
			boolean galmeVoEnabled,
			boolean valriVoEnabled){

		// Builds one GetMultipleRequestResult request whose JsonRequestString object holds a
		// complete sub-request for each enabled feature, each keyed by its RequestMethod. When no
		// flag is enabled, JsonRequestString is sent as an empty object.
		JSONObject mergedRequestJsonObject = new JSONObject();
		JSONObject eClassRequest = new JSONObject();
		JSONObject request = new JSONObject();
		JSONObject jsonRequest =  new JSONObject();

		JSONObject getStudentAttendanceInfoJson = new JSONObject();
		JSONObject getNoticeListForAppJson =  new JSONObject();
		JSONObject getPaymentDataForAppJson = new JSONObject();
		JSONObject GetAnnouncementListForApp_SSsJson = new JSONObject();
		JSONObject GetAnnouncementListForApp_SCsJson = new JSONObject();
		JSONObject GetUserCommentForAppJson = new JSONObject();
		
		JSONObject GetHomeworkListForAppJson = new JSONObject();
		JSONObject GetHomeworkImageForAppJson = new JSONObject();
		
		JSONObject ValriVoJson =  new JSONObject();
		
		try {


			// Each sub-request is built by the matching single-request builder, so it keeps its
			// own eClassRequest envelope and SessionID inside the merged request.
			if(galmeVoEnabled){
				getStudentAttendanceInfoJson = writeStudentAttendanceInfoJson(student.getUserID(), sessionID);
				jsonRequest.put("GetStudentAttendanceInfo", getStudentAttendanceInfoJson);
			}

			if(eNoticeEnabled){
				// The Parent is passed where writeENoticeRequestJson expects a User, so
				// CurrentUserID is the parent's user ID.
				getNoticeListForAppJson = writeENoticeRequestJson(student,parent,sessionID);
				jsonRequest.put("GetNoticeListForApp", getNoticeListForAppJson);
			}

			if(ePaymentEnabled){
				getPaymentDataForAppJson = wirteEPaymentDataJsonRequest(sessionID, student.getUserID());
				jsonRequest.put("GetPaymentDataForApp", getPaymentDataForAppJson);
			}

			// Schools of type "K" get no announcement or homework sub-requests regardless of their
			// flags; type "P" additionally gets class announcements, teacher comments and homework
			// images.
			if(!school.getSchoolType().equals("K")){

				if(schoolNewsEnabled){
					// A null AESHandler is passed so the nested request stays a plain, readable
					// JSONObject; this sub-request's SessionID comes from the application lookup
					// rather than from the sessionID argument.
					GetAnnouncementListForApp_SSsJson = buildGetAnnouncementRequest(account,parent,student, null, "S");
					// The ###S and ###C suffixes keep the two announcement sub-requests under
					// separate keys even though they share one RequestMethod.
					jsonRequest.put("GetAnnouncementListForApp###S", GetAnnouncementListForApp_SSsJson);
					if(school.getSchoolType().equals("P")){
						GetAnnouncementListForApp_SCsJson = buildGetAnnouncementRequest(account,parent,student, null, "C");
						GetUserCommentForAppJson = writeGetTeacherMessageRequest(account,student,null);
						jsonRequest.put("GetAnnouncementListForApp###C", GetAnnouncementListForApp_SCsJson);
						jsonRequest.put("GetUserCommentForApp", GetUserCommentForAppJson);
					}
				}

				if(eHomeworkEnabled){
					// The argument order matches the homework builder's swap: the parent ID fills
					// its targetUserID slot and the student ID its userID slot, so the nested
					// request sends the student as TargetUserID.
					GetHomeworkListForAppJson = wirteHomeworkListJsonRequest(sessionID,parent.getUserID(), student.getUserID(), school);
					jsonRequest.put("GetHomeworkListForApp", GetHomeworkListForAppJson);
					if(school.getSchoolType().equals("P")){
						GetHomeworkImageForAppJson = writeGetHomeWorkTodayImageRequest(account,student,null);
						jsonRequest.put("GetHomeworkImageForApp", GetHomeworkImageForAppJson);
					}
				}
			
			}
			
			if(valriVoEnabled){
				ValriVoJson = writemedicalCaringJsonRequest(sessionID,student.getUserID(),school);
				jsonRequest.put("GetValriVoForApp", ValriVoJson);
			}
			

			// The value under JsonRequestString is a nested JSON object, not a string, despite the
			// key name.
			request.put("JsonRequestString", jsonRequest);

			eClassRequest.put("RequestID", "RequestID");
			eClassRequest.put("RequestMethod", "GetMultipleRequestResult");
			eClassRequest.put("SessionID", sessionID);
			eClassRequest.put("Request", request);
			mergedRequestJsonObject.put("eClassRequest",eClassRequest);

		} catch (JSONException e) {
			// Any JSONException, including one declared by a nested builder, skips every later
			// step; since the envelope is put into mergedRequestJsonObject last, the method then
			// returns {}.
			e.printStackTrace();
		}
		GlobalFunction.showLog("i","mergedRequestJsonObject",mergedRequestJsonObject.toString());
		return mergedRequestJsonObject; 		
	}
	
	

	/** HTML 5 CHAT ROOM**/

	/** Group Message Chat Room for HTML5 chatroom **/

	public JSONObject buildGetGroupListRequest(GroupMessageUserInfo user){
		// Chat-room requests have no eClassRequest envelope or session: RequestMethod sits beside
		// the parameters in one flat object.
		JSONObject JSONRequest = new JSONObject();

		try {
			JSONRequest.put("RequestMethod","getAppGroupListViewData");
			JSONRequest.put("SchoolCode",user.getSchoolCode());
			JSONRequest.put("IntranetUserID",user.getIntranetUserID());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return JSONRequest;
	}

	public JSONObject buildGetGroupListRequest(GroupMessageUserInfo user, JSONObject groupLastMessageIdsJsonObject){
		JSONObject JSONRequest = new JSONObject();

		try {
			JSONRequest.put("RequestMethod","getAppGroupListViewData");
			JSONRequest.put("SchoolCode",user.getSchoolCode());
			JSONRequest.put("IntranetUserID",user.getIntranetUserID());
			// The caller's object is put in as given; if it is null, JSONObject.put removes the
			// key and the request matches the one-argument overload.
			JSONRequest.put("GroupLastMsgIDAry",groupLastMessageIdsJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return JSONRequest;
	}



	public JSONObject buildEnterChatroomRequest(MessageGroup group){
		JSONObject JSONRequest = new JSONObject();
		// This builder catches Exception rather than only JSONException, so any failure while
		// reading the group ID also returns a partly filled object.
		try {
			JSONRequest.put("RequestMethod","enterChatroom");
			JSONRequest.put("GroupID",group.getGroupID());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return JSONRequest;
	}

	public JSONObject buildLeaveChatroomRequest(MessageGroup group){
		JSONObject JSONRequest = new JSONObject();
		try {
			JSONRequest.put("RequestMethod","leaveChatroom");
			JSONRequest.put("GroupID",group.getGroupID());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return JSONRequest;
	}

	public JSONObject buildGetUnreadGroupMessageRequest(GroupMessageUserInfo user,MessageGroup messageGroup, int lastMessageID){
		JSONObject JSONRequest = new JSONObject();

		try {
			JSONRequest.put("RequestMethod","getUnreadGroupMessage");
			JSONRequest.put("SchoolCode",user.getSchoolCode());
			JSONRequest.put("GroupID",messageGroup.getGroupID());
			// LastMsgID tells the server the last message the client already holds for this group.
			JSONRequest.put("LastMsgID",lastMessageID);


		} catch (JSONException e) {
			e.printStackTrace();
		}

		return JSONRequest;
	}

	public JSONObject buildGetGroupMessageAttachmentsRequest(GroupMessageUserInfo user,MessageGroup messageGroup, ArrayList<GroupMessage> groupMessages){
		JSONObject JSONRequest = new JSONObject();

		ArrayList<Integer> messageIDAry = new ArrayList<Integer>();

		// Message IDs are collected in list order, so the array matches the order of the messages
		// passed in; an empty list sends an empty array.
		for (int i=0;i<groupMessages.size();i++) {
			int messageID = groupMessages.get(i).getMessageID();
			messageIDAry.add(messageID);
		}

		// JSONArray's collection constructor turns the Integer list into a JSON array of numbers.
		JSONArray MessageIDJsonArray = new JSONArray(messageIDAry);


		try {
			JSONRequest.put("RequestMethod","getGroupMessageAttachments");
			JSONRequest.put("SchoolCode",user.getSchoolCode());
			JSONRequest.put("GroupID",messageGroup.getGroupID());
			JSONRequest.put("MessageIDAry",MessageIDJsonArray);


		} catch (JSONException e) {
			e.printStackTrace();
		}

		return JSONRequest;
	}

	public JSONObject buildSendGroupMessageRequest(GroupMessageUserInfo user,MessageGroup messageGroup, GroupMessage message, int lastMessageID){
		JSONObject JSONRequest = new JSONObject();

		try {
			// The message content is sent as raw text here, unlike the attachment variant, which
			// Base64-encodes it.
			JSONRequest.put("RequestMethod","saveGroupMessage");
			JSONRequest.put("SchoolCode",user.getSchoolCode());
			JSONRequest.put("GroupID",messageGroup.getGroupID());
			JSONRequest.put("IntranetUserID",user.getIntranetUserID());
			JSONRequest.put("RecordType",message.getRecordType());
			JSONRequest.put("Content",message.getMessageContent());
			JSONRequest.put("LastMsgID",lastMessageID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return JSONRequest;
	}

	public JSONObject buildSendGroupMessageWithAttachmentRequest(GroupMessageUserInfo user, MessageGroup messageGroup,
                                                                 GroupMessage message, int lastMessageID, String dataString, String dataExt){
		JSONObject JSONRequest = new JSONObject();
		// Base64Encoded starts at 1 and is set to 0 only when UTF-8 encoding fails, so the server
		// can tell whether Content must be decoded.
		int base64Encoded = 1;

		String messageContent = null;
		try {
			// The content's UTF-8 bytes are Base64-encoded with Base64.DEFAULT, which adds line
			// breaks; for example "Hi" becomes "SGk=" followed by a newline.
			messageContent = Base64.encodeToString(message.getMessageContent().getBytes( "UTF-8" ), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			// On failure the raw content is sent instead, and the flag below is cleared to match.
			messageContent = message.getMessageContent();
			base64Encoded = 0;
		}

		try {
			JSONRequest.put("RequestMethod","saveGroupMessageWithAttachmentByWebSocket");
			JSONRequest.put("SchoolCode",user.getSchoolCode());
			JSONRequest.put("GroupID",messageGroup.getGroupID());
			JSONRequest.put("IntranetUserID",user.getIntranetUserID());
			JSONRequest.put("RecordType",message.getRecordType());
			JSONRequest.put("Content",messageContent);
			JSONRequest.put("Base64Encoded",base64Encoded);
			JSONRequest.put("LastMsgID",lastMessageID);
			// The attachment data and its extension are passed through exactly as the caller gives
			// them, with no encoding applied here.
			JSONRequest.put("AttachmentData",dataString);
			JSONRequest.put("AttachmentDataExt",dataExt);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return JSONRequest;
	}

	public JSONObject buildLogGroupMessageErrorRequest(GroupMessageUserInfo user, String errorString){
		JSONObject JSONRequest = new JSONObject();

		try {
			JSONRequest.put("RequestMethod","logGroupMessageErrorFromDevice");
			JSONRequest.put("SchoolCode",user.getSchoolCode());
			JSONRequest.put("IntranetUserID",user.getIntranetUserID());
			// Attaches the device model, the Android SDK level as an integer, a fixed app version
			// literal and the error text, so the server log records which device produced each
			// error.
			JSONRequest.put("PhoneModel", GlobalFunction.getPhoneModel());
			JSONRequest.put("PlatformVersion", Build.VERSION.SDK_INT);
			JSONRequest.put("AppVersion", "P.v1.49.3.a.dl.16.06.15");
			JSONRequest.put("ErrorContent",errorString);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return JSONRequest;
	}


	/** END OF HTML 5 CHAT ROOM**/
	

	/** Digital Channel **/

	public JSONObject buildGetDigitalChannelPhotoListRequest(int userID, int currentUserID, String sessionID,String schoolType){
		// The school type is sent alongside both user IDs; on JSONException the trace is printed
		// and {} is returned, because the envelope is put in last.
		JSONObject eClassRequest = new JSONObject();

		try {
			JSONObject request = new JSONObject();
			request.put("TargetUserID",userID);
			request.put("CurrentUserID",currentUserID);
			request.put("SchoolType",schoolType);

			JSONObject jSONRequest = new JSONObject();
			jSONRequest.put("Request",request);
			jSONRequest.put("SessionID",sessionID);
			jSONRequest.put("RequestMethod","GetDigitalChannelPhotoList");

			eClassRequest.put("eClassRequest",jSONRequest);


		} catch (JSONException e) {
			e.printStackTrace();
		}

		return eClassRequest;
	}
	
	
	public JSONObject buildLikeDigitalChannelPhotoRequestWithSessionID(int currentUserID, String sessionID, int photoID, Boolean doEncryption){
		JSONObject eClassRequest = new JSONObject();

		try {
			// The photo ID and current user ID form the Request; the doEncryption argument does
			// not affect what is built.
			JSONObject request = new JSONObject();
			request.put("PhotoID",photoID);
			request.put("CurrentUserID",currentUserID);
			JSONObject jSONRequest = new JSONObject();
			jSONRequest.put("Request",request);
			jSONRequest.put("SessionID",sessionID);
			jSONRequest.put("RequestMethod","DigitalChannelPhotoLike");
			eClassRequest.put("eClassRequest",jSONRequest);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return eClassRequest;
	}

	/** END OF Digital Channel **/
	
	

	/** Menu **/
	public JSONObject buildChangePasswordRequest(int currentUserID, String oldPassword, String newPassword, String sessionID, String userLogin){
		JSONObject eClassRequest = new JSONObject();

		try {
			// The old and new passwords are sent together with the parent login and the app's
			// current language setting from GlobalFunction.getLanguage.
			JSONObject request = new JSONObject();
			request.put("CurrentUserID",currentUserID);
			request.put("NewPassword",newPassword);
			request.put("OldPassword",oldPassword);
			request.put("ParUserLogin",userLogin);
			request.put("LangSetting",GlobalFunction.getLanguage());
			JSONObject jSONRequest = new JSONObject();
			jSONRequest.put("Request",request);
			jSONRequest.put("SessionID",sessionID);
			jSONRequest.put("RequestMethod","UserChangePassword");
			eClassRequest.put("eClassRequest",jSONRequest);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return eClassRequest;
	}
	/** END OF Menu **/
	
	
	
}
