/*
 * Turns JSON replies from the server into plain values and lists of the app's model objects. The
 * class holds no fields, so each method works only on the JSONObject or JSONArray it is given, and
 * no call order is needed. Each method reads fixed key names and passes the values to a model
 * constructor. Every list parser except the two school ones also stamps each object with the
 * caller's appStudentID, which is never read from the JSON. The methods handle errors in two ways:
 * some declare JSONException and fail the whole call on one bad key, while most list parsers catch
 * errors per element, print the stack trace, drop that element and return the rest.
 */
package com.ralravik.eclass.includes.json;

import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.utils.Announcement;
import com.ralravik.eclass.utils.ApplyLeaveRecord;
import com.ralravik.eclass.utils.ClassHomeWorkImage;
import com.ralravik.eclass.utils.CommentMessages;
import com.ralravik.eclass.utils.DigitalChannelAlbum;
import com.ralravik.eclass.utils.DigitalChannelCategory;
import com.ralravik.eclass.utils.DigitalChannelPhoto;
import com.ralravik.eclass.utils.DigitalChannelPhotoType;
import com.ralravik.eclass.utils.EHomework;
import com.ralravik.eclass.utils.ValriVo;
import com.ralravik.eclass.utils.OutstandingPayment;
import com.ralravik.eclass.utils.School;
import com.ralravik.eclass.utils.TransactionRecord;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Jsonparser {

	public String[] parseJson(JSONObject job) throws JSONException {

		 job.getString("success");
		 
		 
		 // The array order is fixed: index 0 is success, 1 error, 2 error_msg and 3 tag, and
		 // callers index into it by position. A missing key makes getString throw, so no partial
		 // array is ever returned.
		 String[] p = {job.getString("success"),job.getString("error"),job.getString("error_msg"),job.getString("tag") };
		 
		 return p;
	}

	public String parseJsonEncrypted(JSONObject response) throws JSONException {
		// Reads one key and nothing else, so a reply without eClassResponseEncrypted throws
		// instead of returning null.
		String eClassRequestEncrypted = response
				.getString("eClassResponseEncrypted");
		return eClassRequestEncrypted;
	}

	public ArrayList<School> parseSchoolListResult(
			JSONObject inputSchoolists) throws JSONException {
		
		
		ArrayList<School> schoolsList =  new ArrayList<School>();
		// The list sits under MethodResult, not at the top level. parseSchoolDataAryResult below
		// takes such an array directly and reads the same six keys.
		JSONArray methodResult = inputSchoolists.getJSONArray("MethodResult");

		// No per-element catch: one school missing any of the six keys throws out of the method,
		// and the schools already parsed are lost with it.
		for (int i = 0; i < methodResult.length(); i++) {
			JSONObject currentShool = methodResult.getJSONObject(i);
			String schoolCode = currentShool.getString("SchoolCode");
			String schoolEnglishName = currentShool.getString("NameEn");
			String schoolChineseName = currentShool.getString("NameCh");
			String schoolType = currentShool.getString("SchoolType");
			String region = currentShool.getString("Region");
			String intranetURL = currentShool.getString("IntranetURL");

			School currentSchool = new School(schoolCode, schoolEnglishName,
					schoolChineseName, schoolType, region, intranetURL);
			schoolsList.add(currentSchool);
		}

		return schoolsList;
		
	}

	public ArrayList<School> parseSchoolDataAryResult(
			JSONArray inputSchoolDataAry) throws JSONException {
		ArrayList<School> schoolsList =  new ArrayList<School>();
		
		// Same mapping as parseSchoolListResult, including the all-or-nothing failure when any
		// element lacks a key.
		for (int i = 0; i < inputSchoolDataAry.length(); i++) {
			JSONObject currentShool = inputSchoolDataAry.getJSONObject(i);
			String schoolCode = currentShool.getString("SchoolCode");
			String schoolEnglishName = currentShool.getString("NameEn");
			String schoolChineseName = currentShool.getString("NameCh");
			String schoolType = currentShool.getString("SchoolType");
			String region = currentShool.getString("Region");
			String intranetURL = currentShool.getString("IntranetURL");

			School currentSchool = new School(schoolCode, schoolEnglishName,
					schoolChineseName, schoolType, region, intranetURL);
			
			schoolsList.add(currentSchool);
		}
		return schoolsList;
	}

	public int parseSchoolVersionResult(JSONObject responseSchoolistVersion) throws JSONException {
		// MethodResult must hold an int here, whereas the school-list reply keeps an array under
		// the same key.
		return responseSchoolistVersion.getInt("MethodResult");
	}

	public int parseSchoolBannerResult(JSONObject schoolBannerResponse) throws JSONException {
		int checkSchoolBanner = 0;
		// The check is an exact, case-sensitive match with "Y". For example, {"ReturnResult":"N"}
		// returns 0 without reading Result at all, so Result may be absent in that case.
		if (schoolBannerResponse.getString("ReturnResult").equals("Y")) {
			checkSchoolBanner = schoolBannerResponse.getJSONObject("Result").getInt("BannerExist");
		}
		return checkSchoolBanner;
	}

	public ArrayList<OutstandingPayment> parsePaymentItems(JSONArray outstandingPaymentItemsArray,
			int appStudentID) {
		ArrayList<OutstandingPayment> outstandingPayments = new ArrayList<OutstandingPayment>();
		for (int i = 0; i < outstandingPaymentItemsArray.length(); i++) {
			// The try is inside the loop, so a failing element is skipped and the loop goes on.
			// Only JSONException is caught, though; a malformed date makes Timestamp.valueOf throw
			// IllegalArgumentException, which leaves the method.
			try {
				String paymentID = outstandingPaymentItemsArray.getJSONObject(
						i).getString("PaymentID");
				String amount = outstandingPaymentItemsArray.getJSONObject(i)
						.getString("Amount");
				// PaymentDeadline carries only a date, and Timestamp.valueOf needs a time part.
				// For example, "2015-08-11" becomes "2015-08-11 00:00:00.000000000", which is
				// midnight of that day.
				String paymentDeadlineString = outstandingPaymentItemsArray
						.getJSONObject(i).getString("PaymentDeadline")
						+ " 00:00:00.000000000";
				Timestamp paymentDeadline = Timestamp
						.valueOf(paymentDeadlineString);
				String itemName = outstandingPaymentItemsArray.getJSONObject(i)
						.getString("ItemName");
				OutstandingPayment outstandingPayment = new OutstandingPayment(
						appStudentID, paymentID, amount, paymentDeadline,
						itemName);
				outstandingPayments.add(outstandingPayment);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return outstandingPayments;
	}

	public ArrayList<TransactionRecord> parseTransactionRecords(
			JSONArray transactionRecordsArray, int appStudentID) {
		ArrayList<TransactionRecord> transactionRecords = new ArrayList<TransactionRecord>();
		for (int i = 0; i < transactionRecordsArray.length(); i++) {
			try {
				String logID = transactionRecordsArray.getJSONObject(i)
						.getString("LogID");
				String amount = transactionRecordsArray.getJSONObject(i)
						.getString("Amount");
				String timeString = transactionRecordsArray.getJSONObject(i)
						.getString("Time");
				// Unlike the payment deadline, Time gets no suffix, so it must already be in
				// yyyy-mm-dd hh:mm:ss form or valueOf throws IllegalArgumentException.
				Timestamp time = Timestamp.valueOf(timeString);
				int type = transactionRecordsArray.getJSONObject(i).getInt(
						"Type");
				String balanceAfter = transactionRecordsArray.getJSONObject(i)
						.getString("BalanceAfter");
				String itemName = transactionRecordsArray.getJSONObject(i)
						.getString("Name");
				// The log writes the logID and the values with no separator before "amount:". The
				// item name is parsed but not logged.
				GlobalFunction.showLog("i", "EpaymentTransactionRecord",  (logID
						+ "amount:" 
						+ amount
						+ "timeString:" + timeString
						+ "type:" + type
						+ "balanceAfter :" + balanceAfter));
				
				
				TransactionRecord transactionRecord = new TransactionRecord(
						
						 
						appStudentID,    
						logID,
						amount,
						time,
						type,
						balanceAfter,
						itemName);
				transactionRecords.add(transactionRecord);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return transactionRecords;
	}

	public ArrayList<ApplyLeaveRecord> parseLeaveRecordItems(
			JSONArray applyLeaveRecordsItemsArray, int appStudentID)
			throws JSONException {
		ArrayList<ApplyLeaveRecord> applyLeaveRecords = new ArrayList<ApplyLeaveRecord>();
		// This parser declares JSONException and has no per-element catch, so one bad record
		// aborts the whole list.
		for (int i = 0; i < applyLeaveRecordsItemsArray.length(); i++) {
			int recordID = applyLeaveRecordsItemsArray.getJSONObject(i)
					.getInt("RecordID");
			String applicationDate = applyLeaveRecordsItemsArray
					.getJSONObject(i).getString("ApplicationDate");
			String startDate = applyLeaveRecordsItemsArray.getJSONObject(i)
					.getString("StartDate");
			String startDateType = applyLeaveRecordsItemsArray.getJSONObject(i)
					.getString("StartDateType");
			String endDate = applyLeaveRecordsItemsArray.getJSONObject(i)
					.getString("EndDate");
			String endDateType = applyLeaveRecordsItemsArray.getJSONObject(i)
					.getString("EndDateType");
			// Duration arrives as a string and is parsed with Float.valueOf, so "1.5" gives 1.5f.
			// A non-numeric value throws NumberFormatException, which is not a JSONException.
			float duration = Float.valueOf(applyLeaveRecordsItemsArray
					.getJSONObject(i).getString("Duration"));
			String reason = applyLeaveRecordsItemsArray.getJSONObject(i)
					.getString("Reason");
			
			GlobalFunction.showLog("i", "leave reason",  reason);
			
			int approvalStatus = applyLeaveRecordsItemsArray.getJSONObject(i)
					.getInt("ApprovalStatus");
			int documentStatus = applyLeaveRecordsItemsArray.getJSONObject(i)
					.getInt("DocumentStatus");
			ApplyLeaveRecord applyLeaveRecord = new ApplyLeaveRecord(
					appStudentID, recordID, applicationDate, startDate,
					startDateType, endDate, endDateType, duration, reason,
					approvalStatus, documentStatus);
			applyLeaveRecords.add(applyLeaveRecord);
		}

		return applyLeaveRecords;
	}

	public ArrayList<Announcement> parseAnnouncementItems(int appStudentID,
			JSONArray announcementsArray) {
		ArrayList<Announcement> AnnouncementList = new ArrayList<Announcement>();

		for (int i = 0; i < announcementsArray.length(); i++) {

			int intranetAnnoucementID = 0;
			String title = "";
			String contentURL = "";
			String posterName = "";
			String targetGroup = "";
			Timestamp postDate = null;

			// Every field is read before anything is added. If any read fails, the continue in the
			// catch drops the whole announcement instead of adding one with partly default values.
			try {
				JSONObject announcementObject = announcementsArray
						.getJSONObject(i);
				intranetAnnoucementID = announcementObject
						.getInt("AnnouncementID");
				title = announcementObject.getString("Title");
				contentURL = announcementObject.getString("ContentURL");
				posterName = announcementObject.getString("PosterName");
				targetGroup = announcementObject.getString("TargetGroup");
				// AnnouncementDate must be in the full timestamp form that Timestamp.valueOf
				// accepts. A bad format throws IllegalArgumentException, which this catch does not
				// handle.
				postDate = Timestamp.valueOf(announcementObject
						.getString("AnnouncementDate"));

			} catch (JSONException e) {
				e.printStackTrace();
				continue;
			}

			// This add is skipped after a caught JSONException, so a bad element yields no
			// entry.
			AnnouncementList.add(new Announcement(intranetAnnoucementID,
					appStudentID, title, contentURL, posterName, targetGroup,
					postDate, 0));
		}

		return AnnouncementList;
	}

	public ArrayList<CommentMessages> parseCommentMessagesItems(int appStudentID, JSONArray commentMessagesArray) {
		ArrayList<CommentMessages> CommentMessagesList = new ArrayList<CommentMessages>();

		for (int i = 0; i < commentMessagesArray.length(); i++) {

			try {
				String content = commentMessagesArray.getJSONObject(i)
						.getString("Content");
				String dateModified = commentMessagesArray.getJSONObject(i)
						.getString("DateModified");
				String postUserDisplayName = commentMessagesArray.getJSONObject(i)
						.getString("PostUserDisplayName");
				// DateModified is kept both as the raw string and as a parsed Timestamp, so both
				// reach CommentMessages. A string that valueOf rejects throws out of the method,
				// not just the element.
				Timestamp dateModifiedTS = Timestamp.valueOf(dateModified);

				CommentMessages commentMessagesObject = new CommentMessages(
						content, dateModified, postUserDisplayName,
						appStudentID, 0, dateModifiedTS);
				CommentMessagesList.add(commentMessagesObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return CommentMessagesList;
	}

	public ArrayList<EHomework> parseEHomeworkItems(int appStudentID, JSONArray eHomeworkArray) {
		ArrayList<EHomework> eHomeworkList = new ArrayList<EHomework>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		GlobalFunction.showLog("i", "eHomeworkArray",  ("eHomeworkArray is:"+eHomeworkArray));

		
		for (int i = 0; i < eHomeworkArray.length(); i++) {

			try {

				String handinStatus = eHomeworkArray.getJSONObject(i)
						.getString("HandinStatus");
				String description = eHomeworkArray.getJSONObject(i)
						.getString("Description");

				String startDateString = eHomeworkArray.getJSONObject(i)
						.getString("StartDate");
				// Keeps only the text before the first space. For example, "2015-08-11 00:00:00"
				// becomes "2015-08-11". A value with no space is kept whole, and DueDate is not
				// cut this way.
				String[] startDateStringSplit = startDateString.split(" ");// 2015-08-11
																			// 00:00:00
				startDateString = startDateStringSplit[0];

				GlobalFunction.showLog("i", "getEhomeworkWithStartDateAndEndDate",  ("startDateString is:"+startDateString));
				
				String dueDateString = eHomeworkArray.getJSONObject(i)
						.getString("DueDate");

				String viewUrl = eHomeworkArray.getJSONObject(i).getString(
						"ViewURL");
				int homeworkID = eHomeworkArray.getJSONObject(i).getInt(
						"HomeworkID");

				String title = eHomeworkArray.getJSONObject(i).getString(
						"Title");
				String fromModule = eHomeworkArray.getJSONObject(i).getString(
						"fromModule");

				String subjectNameCh = "";
				String subjectNameEn = "";
				// SubjectNameEn is read only when SubjectNameCh exists, and both default to ""
				// otherwise. If SubjectNameCh is present but SubjectNameEn is missing, getString
				// throws and the whole homework item is dropped.
				if (eHomeworkArray.getJSONObject(i).has("SubjectNameCh")) {
					subjectNameCh = eHomeworkArray.getJSONObject(i).getString(
							"SubjectNameCh");
					subjectNameEn = eHomeworkArray.getJSONObject(i).getString(
							"SubjectNameEn");
				}
				
				// StartDateTs and DueDateTs are in seconds, and Timestamp wants milliseconds. For
				// example, 1439251200 becomes 1439251200000. The multiply happens on a long, so it
				// does not overflow for real dates.
				long startDateTsL = eHomeworkArray.getJSONObject(i).getLong(
						"StartDateTs")*1000;
				Timestamp startDateTs = new Timestamp(startDateTsL);

				long dueDateTsL = eHomeworkArray.getJSONObject(i).getLong(
						"DueDateTs")*1000;
				Timestamp dueDateTs = new Timestamp(dueDateTsL);
				
				// prep work load
				float workload ;
				// The inner try makes Workload optional: if it is missing or not numeric, workload
				// becomes -1 and the item is still kept, unlike failures in the other keys, which
				// drop the item.
				try {
					workload = (float)eHomeworkArray.getJSONObject(i).getDouble(
							"Workload");
					GlobalFunction.showLog("i", title, "workload: " + workload);
				} catch (JSONException e) {
					e.printStackTrace();
					workload = -1;
				}
				

				EHomework eHomework = new EHomework(handinStatus, description,
						startDateString, dueDateString, viewUrl, homeworkID,
						title, fromModule, appStudentID, 0, startDateTs,
						subjectNameCh, subjectNameEn, workload);

				eHomeworkList.add(eHomework);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return eHomeworkList;
	}

	public ArrayList<ClassHomeWorkImage> parseClassHomeWorkImageItems(
			int appStudentID, JSONArray classHwImagePathsArray) {
		ArrayList<ClassHomeWorkImage> classHomeWorkImages = new ArrayList<ClassHomeWorkImage>();

		for (int i = 0; i < classHwImagePathsArray.length(); i++) {

			try {
				
				

				// These keys are lower-case url and date, unlike the capitalized keys the other
				// parsers read.
				String classHwImagePath = classHwImagePathsArray
						.getJSONObject(i).getString("url");
				String classHwImageDate = classHwImagePathsArray
						.getJSONObject(i).getString("date");
				

				ClassHomeWorkImage classHomeWorkImage = new ClassHomeWorkImage(
						appStudentID, classHwImagePath, classHwImageDate);

				classHomeWorkImages.add(classHomeWorkImage);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return classHomeWorkImages;

	}
	
	public ArrayList<DigitalChannelCategory> parseDigitalChannelCategory(int appStudentID, JSONArray digitalChannelCategoryArray) {
		ArrayList<DigitalChannelCategory> digitalChannelCategorys = new ArrayList<DigitalChannelCategory>();
		
		for (int i = 0; i < digitalChannelCategoryArray.length(); i++) {

			try {
				
				String categoryID = 
						digitalChannelCategoryArray.getJSONObject(i).getString("CategoryID");
				String descriptionChi = 
						digitalChannelCategoryArray.getJSONObject(i).getString("DescriptionChi");
				String descriptionEn = 
						digitalChannelCategoryArray.getJSONObject(i).getString("DescriptionEn");
				// NumOfAlbum must hold an int. If it does not, getInt throws and the category is
				// skipped by the catch below.
				int numOfAlbum = 
						digitalChannelCategoryArray.getJSONObject(i).getInt("NumOfAlbum");
				
				digitalChannelCategorys.add(new DigitalChannelCategory(categoryID, descriptionChi, descriptionEn, numOfAlbum,  appStudentID));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		
		return digitalChannelCategorys;
	}
	
	public ArrayList<DigitalChannelAlbum> parseDigitalChannelAlbum(int appStudentID, JSONArray digitalChannelAlbumArray) {
		ArrayList<DigitalChannelAlbum> digitalChannelAlbums = new ArrayList<DigitalChannelAlbum>();
		
		// The whole input array is logged before parsing. The log at the end reports how many
		// albums survived, so comparing the two shows how many were dropped.
		GlobalFunction.showLog("i", "parseDigitalChannelAlbum", "addDigitalChannelAlbumsWithSQLiteStatement :"+digitalChannelAlbumArray.toString());
		
		for (int i = 0; i < digitalChannelAlbumArray.length(); i++) {

			try {
				
				int albumID = 
						digitalChannelAlbumArray.getJSONObject(i).getInt("AlbumID");
				String categoryID = 
						digitalChannelAlbumArray.getJSONObject(i).getString("CategoryID");
				String coverPhotoPath = 
						digitalChannelAlbumArray.getJSONObject(i).getString("CoverPhotoPath");
				String dateInput = 
						digitalChannelAlbumArray.getJSONObject(i).getString("DateInput");
				String description = 
						digitalChannelAlbumArray.getJSONObject(i).getString("Description");
				int numOfPhoto = 
						digitalChannelAlbumArray.getJSONObject(i).getInt("NumOfPhoto");
				String title = 
						digitalChannelAlbumArray.getJSONObject(i).getString("Title");
				
				// An absent IsUserReadable counts as readable (1), true maps to 1 and false to 0.
				// A value getBoolean cannot read throws, and the catch drops the album.
				int isUserReadable = 1;
				if(digitalChannelAlbumArray.getJSONObject(i).has("IsUserReadable")){
					if(digitalChannelAlbumArray.getJSONObject(i).getBoolean("IsUserReadable")){
						isUserReadable = 1;
					} else {
						isUserReadable = 0;
					}
				}

				
				digitalChannelAlbums.add(new DigitalChannelAlbum(
						albumID, categoryID, coverPhotoPath, dateInput, description, numOfPhoto, title,
						appStudentID, isUserReadable
						));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		
		GlobalFunction.showLog("i", "parseDigitalChannelAlbum", "addDigitalChannelAlbumsWithSQLiteStatement counter:"+digitalChannelAlbums.size());
		
		
		return digitalChannelAlbums;
	}
	
	public ArrayList<DigitalChannelPhoto> parseDigitalChannelPhoto(int appStudentID, JSONArray digitalChannelPhotoArray) {
		ArrayList<DigitalChannelPhoto> digitalChannelPhotos = new ArrayList<DigitalChannelPhoto>();
		
		for (int i = 0; i < digitalChannelPhotoArray.length(); i++) {

			try {
				// The element is fetched once into a local here, while most other parsers call
				// getJSONObject(i) again for each field.
				JSONObject tempDigitalChannelPhoto = digitalChannelPhotoArray.getJSONObject(i); 
				int albumID = tempDigitalChannelPhoto.getInt("AlbumID");
				// CommentTotal, FavoriteTotal and ViewTotal are optional and default to 0. A key
				// that is present but not an int still throws and drops the photo.
				int commentTotal = 0;
				if(tempDigitalChannelPhoto.has("CommentTotal")) {
					commentTotal = tempDigitalChannelPhoto.getInt("CommentTotal");
				}
				int favoriteTotal = 0;
				if(tempDigitalChannelPhoto.has("FavoriteTotal")) {
					favoriteTotal = tempDigitalChannelPhoto.getInt("FavoriteTotal");
				}
				int viewTotal = 0;
				if(tempDigitalChannelPhoto.has("ViewTotal")) {
					viewTotal = tempDigitalChannelPhoto.getInt("ViewTotal");
				}
				String description = tempDigitalChannelPhoto.getString("Description");
				String filePath = tempDigitalChannelPhoto.getString("FilePath");
				
				GlobalFunction.showLog("i", "DigitalChannelNetworkImageView_filePath",  ("filePath is:"+filePath));
				
				String originalFilePath = tempDigitalChannelPhoto.getString("OriginalFilePath");
				int photoID = tempDigitalChannelPhoto.getInt("PhotoID");
				String title = tempDigitalChannelPhoto.getString("Title");
				String type = tempDigitalChannelPhoto.getString("Type");

				// The constructor order differs from the read order: filePath comes before
				// originalFilePath and description, and type comes before title. Check the
				// positions when changing either side.
				digitalChannelPhotos.add(new DigitalChannelPhoto(
						albumID, commentTotal, favoriteTotal, filePath, originalFilePath, description, photoID, type, title, viewTotal, 
						appStudentID
						));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return digitalChannelPhotos;
	}
	
	public ArrayList<DigitalChannelPhotoType> parseDigitalChannelPhotoType(int appStudentID, JSONObject digitalChannelPhotoTypeArray) {
		ArrayList<DigitalChannelPhotoType> digitalChannelPhotoTypes = new ArrayList<DigitalChannelPhotoType>();

		// One try covers both arrays. If either FavPhotoID or RecPhotoID is missing, the result is
		// empty. A non-int entry stops the parse where it is: for example, FavPhotoID [3,"x"]
		// returns only the favourite 3 and no RecPhoto entries.
		try {
			JSONArray favPhotoIDArray = digitalChannelPhotoTypeArray.getJSONArray("FavPhotoID");
			JSONArray recPhotoIDArray = digitalChannelPhotoTypeArray.getJSONArray("RecPhotoID");
			
			// All favourite entries are added first and the recommended ones after, each tagged
			// with its source as the string FavPhoto or RecPhoto.
			for (int i = 0; i < favPhotoIDArray.length(); i++) {
				int photoID = favPhotoIDArray.getInt(i);
				digitalChannelPhotoTypes.add(new DigitalChannelPhotoType(
						photoID, "FavPhoto", 
						appStudentID
						));
			}
			for (int j = 0; j < recPhotoIDArray.length(); j++) {
				int photoID = recPhotoIDArray.getInt(j);
				digitalChannelPhotoTypes.add(new DigitalChannelPhotoType(
						photoID, "RecPhoto", 
						appStudentID
						));
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return digitalChannelPhotoTypes;
	}

	public ArrayList<ValriVo> parseValriVoItems(int appStudentID, JSONArray valriVoArray) {
		ArrayList<ValriVo> valriVoList = new ArrayList<ValriVo>();
		
		for (int i = 0; i < valriVoArray.length(); i++) {
			try {
				// Only RecordID is read as an int. Every other field is taken as a string,
				// including Duration, unlike parseLeaveRecordItems, which converts its Duration to
				// a float.
				int recordID = valriVoArray.getJSONObject(i).getInt("RecordID");

				String recordDate = valriVoArray.getJSONObject(i).getString("RecordDate");
				String recordTime = valriVoArray.getJSONObject(i).getString("RecordTime");
				String statusName = valriVoArray.getJSONObject(i).getString("StatusName");
				// Key names mix casing here: charactor and url are lower case, the rest
				// capitalized. Each must match the reply exactly, or the element is dropped by the
				// catch.
				String charactor = valriVoArray.getJSONObject(i).getString("charactor");

				String Color = valriVoArray.getJSONObject(i).getString("Color");
				String BehaviourOne = valriVoArray.getJSONObject(i).getString("BehaviourOne");
				String BehaviourTwo = valriVoArray.getJSONObject(i).getString("BehaviourTwo");
				String Duration = valriVoArray.getJSONObject(i).getString("Duration");
				String url = valriVoArray.getJSONObject(i).getString("url");

				ValriVo valriVo = new ValriVo(recordID, recordDate, recordTime, statusName, charactor, Color, BehaviourOne, BehaviourTwo, Duration, url,
						appStudentID);
				valriVoList.add(valriVo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return valriVoList;
	}

}
