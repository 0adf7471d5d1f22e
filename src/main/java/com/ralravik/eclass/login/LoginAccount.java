/*
 * Logs a user into a school server through Volley and, when the server reports a parent account,
 * saves the returned profile, children, flags and session on the device. Login builds the login
 * JSON. It then either runs an RSA exchange first (RsaRequest) to receive an AES key, or reuses
 * the key kept on the application object. AesRequst posts the AES-encrypted payload and parses the
 * decrypted reply into shared preferences, SQLite handlers and the overridable hooks
 * insertOrUpdateTables, insertOrUpdateStudentTable and activityJump. Each outcome the code handles
 * ends in activityJump with a status number: 1 after a full parent login, and 2, 3, 4, 6 or 7 for
 * the failure cases chosen below.
 */
package com.ralravik.eclass.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.AccountSQLiteHandler;
import com.ralravik.eclass.includes.database.GroupMessageSQLiteHandler;
import com.ralravik.eclass.includes.database.ModuleAccessRightSQLiteHandler;
import com.ralravik.eclass.includes.database.SchoolFlagSQLiteHandler;
import com.ralravik.eclass.includes.encrypt.AESHandler;
import com.ralravik.eclass.includes.encrypt.RSAHandler;
import com.ralravik.eclass.includes.json.JsonWriterHandler;
import com.ralravik.eclass.includes.json.Jsonparser;
import app.audio.AudioPlayer;
import com.ralravik.eclass.utils.AccountInfo;
import com.ralravik.eclass.utils.GroupMessageUserInfo;
import com.ralravik.eclass.utils.ModuleAccessRight;
import com.ralravik.eclass.utils.Parent;
import com.ralravik.eclass.utils.SchoolFlags;
import com.ralravik.eclass.utils.Student;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginAccount{
	/**
	 * Holds whichever AES key was set last. Login, RsaRequest and AesRequst all encrypt or decrypt
	 * through this one instance, so the key must be set before EncodeInfo or DecodeInfo runs.
	 */
	private AESHandler aesHandler= new AESHandler();
	/**
	 * Last AES key decrypted from an RSA reply. It is also copied to the application object so
	 * later logins can skip the RSA step.
	 */
	private String AESKey;
	/**
	 * Replaced on every Login call. Only RsaRequest uses it, to decrypt the EncryptedAESKey field.
	 */
	public RSAHandler rsaHandler;

	private Context loginActivityContext;
	public Jsonparser jsonparser;
	/**
	 * Filled by Login. RsaRequest and AesRequst add to it without checking, so they depend on
	 * Login having run first.
	 */
	public  RequestQueue myRequestQueue;
	/**
	 * Compared with the server's ErrorDescription text. An exact match sends status 4.
	 */
	public final static String INVALID_LICENSE ="Invalid license";
	/**
	 * Compared as a string with the server's ErrorCode. A match sends status 7, but only when the
	 * description did not already match INVALID_LICENSE.
	 */
	public final static String BLACK_LIST_CODE ="410";

	/**
	 * Created in Login. storeServerLatestTimeForPushMessageWithStudentAccount also reads it, so
	 * that method needs Login to have been called on the same instance.
	 */
	public JsonWriterHandler jsonWriterHandler;
	public String loginurl;
	/**
	 * Static, so every LoginAccount instance shares the preferences opened by the first
	 * constructor call.
	 */
	public static SharedPreferences sharedPreferences;
	/**
	 * Prefix for per-account session keys. For example, app account ID 5 is stored under
	 * SessionID5.
	 */
	public final static String SessionIDTag="SessionID";

	/**
	 * ReturnResult value that marks a successful login in the decrypted reply.
	 */
	public final String LOGINSUCCESS ="Y";
	/**
	 * UserType value that selects the full parent-login path. Any other user type is rejected with
	 * status 2.
	 */
	public final String TYPE_PARENT = "P";

	private final String SHOWSMARTCARDBALANCE="ShowSmartcardBalance";

	private final String FLAG2 = "flag2";
	private final String FLAG3 = "flag3";
	private final String LOGIN = "LOGIN";
	private final String RSAREQUEST="RSAREQUEST";
	private final String AESREQUEST="AESREQUEST";


	private MyApplication applicationContext;

	/**
	 * Opens the shared preferences only when the static field is still null. Later instances reuse
	 * that object, whatever context they are given.
	 */
	public LoginAccount(Context loginActivityContext,MyApplication applicationContext){
		if(sharedPreferences ==null){
			sharedPreferences=loginActivityContext.getSharedPreferences(MyApplication.getPrefsName(), Context.MODE_PRIVATE);
		}
		this.loginActivityContext=loginActivityContext;
		this.applicationContext=applicationContext;

	}

	/**
	 * Starts one login attempt. The request JSON is built once here and is later encrypted either
	 * directly or after the RSA exchange. Because the network calls are asynchronous, this returns
	 * before any result, and the outcome arrives only through activityJump.
	 */
	public void Login(final AccountInfo inputaccountInfo, final String inputloginurl, final JSONObject rsaJSONRequest, RSAHandler inputRsaHandler,String authCode){
		rsaHandler=inputRsaHandler;

		myRequestQueue=AudioPlayer.getInstance(loginActivityContext).getRequestQueue();

		loginurl=inputloginurl;
		final AccountInfo accountInfo =inputaccountInfo;
		JSONObject loginUserJson =new JSONObject();
		jsonWriterHandler= new JsonWriterHandler();
		jsonparser = new Jsonparser();


		try {
			// If building the JSON throws, loginUserJson stays the empty object created above, and
			// that empty object is what gets encrypted and sent.
			loginUserJson=jsonWriterHandler.writesStudentRequestJson(accountInfo, authCode);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// A value of 1 forces a fresh RSA key exchange. Any other value assumes an AES key from an
		// earlier exchange is already stored on the application object.
		if(LoginActivity.getForInitialization()==1){
			GlobalFunction.showLog("i", "here","here 1");
			RsaRequest(rsaJSONRequest,loginUserJson, accountInfo, authCode);
		}else{

			GlobalFunction.showLog("i", "here","here 2");
			// The stored key must be set on aesHandler before EncodeInfo, or the payload would be
			// encrypted with whatever key the handler last held.
			aesHandler.setAESKey(applicationContext.getAESKey());
			String loginUserText=loginUserJson.toString();
			JSONObject jsonObjectData=aesHandler.EncodeInfo(loginUserText);
			AesRequst(jsonObjectData,accountInfo, authCode);

		}


	}
	/**
	 * Posts the RSA request to the login URL and expects an RSA-encrypted AES key in reply. On
	 * success it chains straight into AesRequst with the same account and auth code.
	 */
	public void RsaRequest(final JSONObject inputRsaJSONRequest,final JSONObject inputLoginUserJson,final AccountInfo inputAccountInfo,final String authCode){

			GlobalFunction.showLog("i", RSAREQUEST,"RsaRequest"
					);

			final JSONObject loginUserJson = inputLoginUserJson;
			final AccountInfo accountInfo=inputAccountInfo;

			JsonObjectRequest rsaRequest = new JsonObjectRequest(Request.Method.POST,
					loginurl, inputRsaJSONRequest,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {


							GlobalFunction.showLog("i", "OPERATE TIME",
									"response RsaRequest "+System.currentTimeMillis()+" account is" + accountInfo.getAppAccountID());

							try {
								// If EncryptedAESKey is absent, the JSONException below treats the
								// reply as an unencrypted server answer. It is then passed to
								// checkIsEClassAppEnabledOnThisSchool, which picks status 3 or 4.
								String encryptedData=response.getString("EncryptedAESKey");

								GlobalFunction.showLog("i", "encryptedData",
										encryptedData);
									AESKey = rsaHandler.doDecrypt(encryptedData);
									// Stored on the application first, so a later Login that skips
									// the RSA step encrypts with this same key.
									applicationContext.setAESKey(AESKey);
									aesHandler.setAESKey(AESKey);
									String loginUserText=loginUserJson.toString();
									JSONObject jsonObjectData=aesHandler.EncodeInfo(loginUserText);
									AesRequst( jsonObjectData,accountInfo, authCode);

							} catch (JSONException e) {
								e.printStackTrace();
								checkIsEClassAppEnabledOnThisSchool(response,accountInfo.getAppAccountID());
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							GlobalFunction.showLog("i", RSAREQUEST+"VolleyError",
									"rsa accountInfoFailedCounter++ ");

							// Any Volley failure, including a timeout after the single retry, ends
							// the attempt with status 3.
							activityJump(loginActivityContext, accountInfo.getAppAccountID(),3);
						}
					});
			int socketTimeout = 20000;//20 seconds
			// Volley's DefaultRetryPolicy with a 20 second timeout, at most one retry and a
			// backoff multiplier of 1.0, so the retry also waits 20 seconds. The worst case is
			// therefore about 40 seconds before the error listener runs.
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
			rsaRequest.setRetryPolicy(policy);
			myRequestQueue.add(rsaRequest);



	}

	/**
	 * Posts the AES-encrypted login data and turns the reply into local records and a status for
	 * activityJump. The reply is either an encrypted envelope, which is decoded with aesHandler's
	 * current key, or a plain JSON answer, which is handed to checkIsEClassAppEnabledOnThisSchool.
	 */
	public void AesRequst( final JSONObject aesLoginUserData, final AccountInfo inputAccountInfo,final String authCode){

        GlobalFunction.showLog("i", AESREQUEST, "AesRequst");
		final AccountInfo accountInfo = inputAccountInfo;


		GlobalFunction.showLog("i", AESREQUEST, accountInfo.getUserName()+" loginurl"+loginurl);

		JsonObjectRequest aesRequest = new JsonObjectRequest(Request.Method.POST,
				loginurl, aesLoginUserData, new Response.Listener<JSONObject>() {



					// These listener fields are written by onResponse and read only within the
					// same call.
					String returnResult;
					String userEmail;
					String chineseName;
					String englishName;
					String sessionID;
					String userType;
					int userID;

					@Override
					public void onResponse(JSONObject response) {


						GlobalFunction.showLog("i", "OPERATE TIME",
								"response AesRequst "+System.currentTimeMillis()+" account is" + accountInfo.getAppAccountID());
						try {
							// throws if the response is not encrypted
							response.getString("eClassResponseEncrypted");

							JSONObject loginresponseJson=new JSONObject();
							// Decodes with the key set on aesHandler by Login or RsaRequest, so
							// that key must match the one the server used.
							loginresponseJson=aesHandler.DecodeInfo(response);
							// Any missing required field inside the decoded reply lands in the
							// catch at the end and yields status 3. On the parent path, some
							// records may already have been stored by then.
							try {
								JSONObject result = (JSONObject) loginresponseJson.get("Result");
								returnResult=loginresponseJson.getString("ReturnResult");
								// Example: ReturnResult "Y" with UserType "P" takes the full save
								// path, while ReturnResult "Y" with any other UserType shows the
								// account_invalid toast and sends status 2.
								if (returnResult.equals(LOGINSUCCESS)) {
									JSONObject loginResult = result.getJSONObject("LoginResult");

									String userLogin = loginResult.getString("UserLogin");
									userType = loginResult.getString("UserType");
									sessionID =loginResult.getString("SessionID");
									englishName = loginResult.getString("EnglishName");
									userEmail = loginResult.getString("UserEmail");
									chineseName = loginResult.getString("ChineseName");
									userID = loginResult.getInt("UserID");

                                    JSONArray schoolCustFlagAry=result.getJSONArray("schoolCustFlagAry");
                                    JSONArray userCustFlagAry=result.getJSONArray("userCustFlagAry");
									// Stays 0 when the reply has no AuthCodeValid, and that 0 is
									// the value saved to preferences further down.
									int authCodeValid = 0;
									try {
										authCodeValid= result.getInt("AuthCodeValid");
									} catch (JSONException e) {
										//may not exist
									}


									ArrayList<SchoolFlags> schoolFlagList = new ArrayList<SchoolFlags>();

									// Set before the push-message key and the later logs are
									// built, so they use the login name returned by the server
									// rather than the one the user typed.
									accountInfo.setUserName(userLogin);
									String field = TYPE_PARENT;
									if (userType.equals(field)) {
										GlobalFunction.showLog("i",
												"TYPE_PARENT", accountInfo.getUserName());

										Parent parent = new Parent(chineseName,englishName,userID,0,accountInfo.getSchoolCode());

										// Must run before the steps below, because the ID it
										// returns keys the session, the student rows and the
										// parent lookup. The base version returns 0.
										int appAccountID=
										insertOrUpdateTables(accountInfo,parent,applicationContext);

										storeSessionID(appAccountID,sessionID);

										// Stores the children and their module rights under this
										// app account ID.
										studentListHandle(accountInfo,appAccountID,result);

										// Example: user name "p1" at school "S1" gives the key
										// PushMessageLatestRetrieveTimep1S1.
										String serverLatestRetrieveTimeForPushMessageKey = "PushMessageLatestRetrieveTime"+accountInfo.getUserName()+accountInfo.getSchoolCode();
										String serverCurTimeForPushMessage = sharedPreferences.getString(serverLatestRetrieveTimeForPushMessageKey, null);
										// The key is seeded only when absent, so a retrieve time
										// saved at an earlier login is not reset.
										if(serverCurTimeForPushMessage==null){
											//if no correspondence data found, initialize the push message latest retrieve time to '0000-00-00 00:00:00'
											sharedPreferences.edit().putString(serverLatestRetrieveTimeForPushMessageKey , "0000-00-00 00:00:00").commit();
										}else{
											Log.i("PushMessageLatestRetrieveTime","already in shared"+serverCurTimeForPushMessage+" KEY is"+serverLatestRetrieveTimeForPushMessageKey);
										}

										// replace the stored school flags of this school
										SchoolFlagSQLiteHandler schoolFlagSQLiteHandler= new SchoolFlagSQLiteHandler(applicationContext);
										// Cleared after the loop, so if any entry lacks a key or
										// value, the stored flags of this school are kept.
                                        if(schoolCustFlagAry!=null){
                                            // Every entry needs both key and value. A missing one
                                            // throws, which ends the whole login with status 3
                                            // after the session and students have already been
                                            // saved.
                                            for(int i=0;i<schoolCustFlagAry.length();i++){
                                                JSONObject schoolCustFlag =schoolCustFlagAry.getJSONObject(i);


                                                String key = schoolCustFlag.getString("key");
                                                String value =schoolCustFlag.getString("value");

                                                SchoolFlags schoolFlag = new SchoolFlags(
                                                        accountInfo.getSchoolCode(),key, value);
                                                schoolFlagList.add(schoolFlag);

                                                GlobalFunction.showLog("i",
                                                        "schoolCustFlag",
                                                        schoolCustFlag.toString()
                                                );
                                            }
                                            // The clear runs only after every entry parsed, and
                                            // the add follows it, so this school's flags are
                                            // replaced as one set.
                                            schoolFlagSQLiteHandler.clearSchoolFlags(accountInfo.getSchoolCode());
                                            schoolFlagSQLiteHandler.addSchoolFlags(schoolFlagList);
                                        }else{
                                            GlobalFunction.showLog("i",
                                                    "schoolCustFlags",
                                                    "no schoolCustFlags");
                                        }


                                        if(userCustFlagAry!=null){
                                            // User flags are written one at a time and never
                                            // cleared first, so a flag the server stops sending
                                            // keeps its old value.
                                            for(int i=0;i<userCustFlagAry.length();i++){
                                                JSONObject userCustFlag =userCustFlagAry.getJSONObject(i);

                                                String key = userCustFlag.getString("key");
                                                String value =userCustFlag.getString("value");
                                                GlobalFunction.showLog("i",
                                                        "userCustFlag-flagKey",
                                                        key
                                                );
                                                GlobalFunction.showLog("i",
                                                        "userCustFlag-flagValue",
                                                        value
                                                );
                                                // The key joins flag key, school code and intranet
                                                // user ID. For example, key "k", school "S1" and
                                                // user 42 give k_S1_42.
                                                sharedPreferences.edit().putString(key+"_"+accountInfo.getSchoolCode()+"_"+parent.getUserID(),value).commit();
                                            }
                                        }else{
                                            GlobalFunction.showLog("i",
                                                "userCustFlag",
                                                "no userCustFlag"
                                            );
                                        }

										GroupMessageSQLiteHandler groupMessageSQLiteHandler = new GroupMessageSQLiteHandler(applicationContext);
										AccountSQLiteHandler accountSQLiteHandler = new AccountSQLiteHandler(applicationContext);
										// Reads the parent row back by app account ID. This relies
										// on insertOrUpdateTables having stored it under that ID.
										int appParentID = accountSQLiteHandler.getParentbyAppAccountID(appAccountID).getAppParentID();
										// Looked up by intranet user ID and school code, so a
										// repeat login updates the existing group-message record
										// instead of adding a second one.
										GroupMessageUserInfo groupMessageUserInfo = groupMessageSQLiteHandler.getUserInfoByIntranetUserIDAndSchoolCode(userID,accountInfo.getSchoolCode());
										if(groupMessageUserInfo==null){
											groupMessageUserInfo = new GroupMessageUserInfo(chineseName,englishName,userID,"P",appParentID,accountInfo.getSchoolCode());
											ArrayList<GroupMessageUserInfo> groupMessageUserInfoList = new ArrayList<GroupMessageUserInfo>();
											groupMessageUserInfoList.add(groupMessageUserInfo);
											groupMessageSQLiteHandler.addUserInfos(groupMessageUserInfoList);
										}else{
											groupMessageUserInfo.setChineseName(chineseName);
											groupMessageUserInfo.setEnglishName(englishName);
											groupMessageUserInfo.setIntranetUserID(userID);
											groupMessageUserInfo.setRecordType("P");
											groupMessageUserInfo.setAppParentID(appParentID);
											groupMessageUserInfo.setSchoolCode(accountInfo.getSchoolCode());
											groupMessageSQLiteHandler.updateUserInfo(groupMessageUserInfo);
										}

										//store authorization code status
										SharedPreferences.Editor editor = sharedPreferences.edit();
										// Keyed per school and intranet user. For example, school
										// S1 and user 42 give AuthorizationCodeStatus_S1_42.
										editor.putInt("AuthorizationCodeStatus_"+accountInfo.getSchoolCode()+"_"+userID, authCodeValid);
										editor.commit();

										// Status 1 is sent only after every store above has
										// finished.
										activityJump(loginActivityContext, appAccountID, 1);
									} else {
										Toast.makeText(
												loginActivityContext,
												loginActivityContext
														.getResources().getString(
																R.string.account_invalid),
												Toast.LENGTH_LONG).show();

										activityJump(loginActivityContext, accountInfo.getAppAccountID(), 2);
									}
								}else{
									GlobalFunction.showLog("i", RSAREQUEST+"VolleyError",
											loginresponseJson.toString());
									// A non-"Y" reply must carry Result.Error. If it is missing,
									// the inner catch sends status 3.
									JSONObject error = result
											.getJSONObject("Error");
									String errorDescription=error.getString("ErrorDescription");
									// The checks run in order, so a reply that matches the license
									// text gets status 4 even if its ErrorCode is 410.
									if (errorDescription.equals(INVALID_LICENSE)) {
										activityJump(loginActivityContext, accountInfo.getAppAccountID(), 4);
									}
									else if (error.getString("ErrorCode").equals(BLACK_LIST_CODE)) {
										activityJump(loginActivityContext, accountInfo.getAppAccountID(), 7);
									}
									else{
										GlobalFunction.showLog("i", RSAREQUEST+"VolleyError",
												"login failed 6 UserName is"+accountInfo.getUserName());
										// For any other error, the status is 6 only when the
										// account's own status is 6, and 2 otherwise.
										if (accountInfo.getAccountStatus() == 6) {
											activityJump(loginActivityContext, accountInfo.getAppAccountID(), 6);
										}
										else{
											activityJump(loginActivityContext, accountInfo.getAppAccountID(), 2);
										}

									}



								}

							} catch (JSONException e) {
								e.printStackTrace();
								activityJump(loginActivityContext, accountInfo.getAppAccountID(), 3);
							}


						} catch (JSONException e) {
							e.printStackTrace();
							// Reached when the reply lacks eClassResponseEncrypted, so the raw
							// reply is checked for a license flag instead of being decrypted.
							checkIsEClassAppEnabledOnThisSchool(response,accountInfo.getAppAccountID());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						GlobalFunction.showLog("i", AESREQUEST+"VolleyError",
								"aes accountInfoFailedCounter++ ");
						GlobalFunction.showLog("i", AESREQUEST+"VolleyError",
								error.toString());
						// A network error or timeout on the login post ends with status 3, the
						// same as the RSA step.
						activityJump(loginActivityContext, accountInfo.getAppAccountID(), 3);
					}
				});

				int socketTimeout = 20000;//20 seconds
				RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
				aesRequest.setRetryPolicy(policy);
				myRequestQueue.add(aesRequest);



	}
	/**
	 * Maps an unencrypted reply to a status. It picks 4 only when ReturnResult is "Y" and
	 * Result.eClassAppEnabled is 0. Every other shape, including a parse failure, gives 3. For
	 * example, {"ReturnResult":"Y","Result":{"eClassAppEnabled":0}} leads to activityJump with 4.
	 */
	private void checkIsEClassAppEnabledOnThisSchool(JSONObject response,int appAccountID){
		Boolean noLicense =false;
		try {
			if(response.getString("ReturnResult").equals("Y")){
				int eClassAppEnabled=response.getJSONObject("Result").getInt("eClassAppEnabled");
				if(eClassAppEnabled==0){
					//no license
					noLicense=true;
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		int i=noLicense?4:3;
		activityJump(loginActivityContext, appAccountID, i);
	}
	/**
	 * The base version stores nothing and returns 0, so without an override the session and
	 * students are all keyed to app account ID 0.
	 */
	public int insertOrUpdateTables(AccountInfo accountInfo,Parent parent, MyApplication applicationContext) {
		return 0;
	}

    /**
     * Reads GetChildrenListForAppResult.Student into Student objects, hands them to
     * insertOrUpdateStudentTable, then replaces each child's module rights. Students are stored
     * first because the rights loop looks each one up again to get its local app student ID.
     */
    public void studentListHandle(AccountInfo accountInfo, int appAccountID, JSONObject result){
		ArrayList<Student> students= new ArrayList<Student>();
        // Stays empty when the Student array is empty. In that case the rights map is also empty,
        // so the empty code is never used for a lookup.
        String schoolCode = "";


		// Keyed by intranet user ID, so a duplicate ID keeps only the later row's rights. The loop
		// below then visits keys in ascending order.
		SparseArray<JSONObject> AccessRightSparseArray = new SparseArray<>();
		try{
			JSONObject getChildrenListForAppResult=result.getJSONObject("GetChildrenListForAppResult");
			JSONArray studentArray=new JSONArray();
			studentArray=getChildrenListForAppResult.getJSONArray("Student");
			GlobalFunction.showLog("i", "studentArray",
					studentArray.toString());
			// A missing required field, such as IntranetUserID, a name, a class name or
			// OfficalPhotoPath, jumps to the outer catch. Students parsed before it are still
			// stored and get their rights.
			for(int i=0;i<studentArray.length();i++){

				JSONObject row = studentArray.getJSONObject(i);
                int userID=row.getInt("IntranetUserID");
				String chineseName=row.getString("ChineseName");
				String englishName=row.getString("EnglishName");

				// ClassNumber is optional and defaults to 0, and WebSAMSRegNo below defaults to an
				// empty string.
				int classNumber=0;
				try{
					classNumber=row.getInt("ClassNumber");
				}catch(JSONException e){
				}
				String classNameEn=row.getString("ClassNameEn");
				String classNameCh=row.getString("ClassNameCh");

				schoolCode = accountInfo.getSchoolCode();
				String OfficalPhotoPath = row.getString("OfficalPhotoPath");
				String webSAMSRegNo ="";
				try{
					webSAMSRegNo=row.getString("WebSAMSRegNo");
				}catch(JSONException e){
					GlobalFunction.showLog("i", "JSONException e1",
							e.getLocalizedMessage()
					);

				}
				Student student = new Student(chineseName,englishName,userID,appAccountID,schoolCode,classNameEn,classNameCh,classNumber,OfficalPhotoPath,webSAMSRegNo);
				students.add(student);
				GlobalFunction.showLog("i", "STUDENTLISTHANDLE", student.getChineseName());
				GlobalFunction.showLog("i", "login_handle_student_webSAMS", "webSAMS: " + student.getWebSAMSRegNo());

				// Null when the row has no ModuleAccessRight. That child's stored rights are then
				// left untouched by the loop below.
				JSONObject moduleAccessRight = null;
				try{
					moduleAccessRight = row.getJSONObject("ModuleAccessRight");
				}catch (JSONException e){
					GlobalFunction.showLog("i", "JSONException 1",
							e.getLocalizedMessage()
					);
				}
				AccessRightSparseArray.put(userID,moduleAccessRight);
			}
		}catch(JSONException e){
			GlobalFunction.showLog("i", "JSONException 2",
					e.getLocalizedMessage()
			);
			e.printStackTrace();
		}

		// Must come before the rights loop, which reads these students back from the database by
		// school code and intranet user ID.
		insertOrUpdateStudentTable(appAccountID,students);

		// Collect Access Right from JSONObject and write into local database
		AccountSQLiteHandler accountSQLiteHandler= new AccountSQLiteHandler(applicationContext);
        for (int i =0; i < AccessRightSparseArray.size();i++){
			int intranetUserID = AccessRightSparseArray.keyAt(i);
			JSONObject moduleAccessRightJsonObject = AccessRightSparseArray.valueAt(i);
			Student thisStudent = accountSQLiteHandler.getStudentBySchoolCodeAndIntranetUserIDStudent(schoolCode,intranetUserID);
			// Assumes the student was found. It depends on insertOrUpdateStudentTable having
			// written a row for this intranet user ID.
			int thisAppStudentID = thisStudent.getAppStudentID();
			if (moduleAccessRightJsonObject != null){
				GlobalFunction.showLog("i", "moduleAccessRightJsonObject",
						moduleAccessRightJsonObject.toString()
				);
				// Each module defaults to 0 when its key or RecordStatus is missing. Each failed
				// read is caught on its own, so the remaining modules are still read.
				int applyLeaveStatus = 0;
				int galmeVoStatus = 0;
				int eHomeworkStatus = 0;
				int eNoticeStatus = 0;
				int ePaymentStatus = 0;
				int schoolcalendarStatus = 0;
				int schoolNewsStatus = 0;
				int schoolBusStatus = 0;
				int schoolInfoStatus = 0;
				int digitalChannelsStatus = 0;
				int groupMessageStatus = 0;
				int valriVoStatus = 0;

				try {
					applyLeaveStatus = moduleAccessRightJsonObject.getJSONObject("applyLeave").getInt("RecordStatus");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					galmeVoStatus = moduleAccessRightJsonObject.getJSONObject("eAtt").getInt("RecordStatus");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					eHomeworkStatus = moduleAccessRightJsonObject.getJSONObject("eHW").getInt("RecordStatus");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					eNoticeStatus = moduleAccessRightJsonObject.getJSONObject("eNotice").getInt("RecordStatus");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					ePaymentStatus = moduleAccessRightJsonObject.getJSONObject("ePayment").getInt("RecordStatus");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					schoolcalendarStatus = moduleAccessRightJsonObject.getJSONObject("schoolCal").getInt("RecordStatus");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					schoolNewsStatus = moduleAccessRightJsonObject.getJSONObject("schoolNews").getInt("RecordStatus");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					schoolBusStatus = moduleAccessRightJsonObject.getJSONObject("crossBoundarySchoolCoaches").getInt("RecordStatus");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					schoolInfoStatus = moduleAccessRightJsonObject.getJSONObject("schoolInfo").getInt("RecordStatus");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					digitalChannelsStatus = moduleAccessRightJsonObject.getJSONObject("digitalChannels").getInt("RecordStatus");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					groupMessageStatus = moduleAccessRightJsonObject.getJSONObject("groupMessage").getInt("RecordStatus");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					valriVoStatus = moduleAccessRightJsonObject.getJSONObject("valriVo").getInt("RecordStatus");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// All twelve modules are always written, each named by the JSON key it was read
				// from, so a module absent from the reply is saved with status 0.
				ArrayList<ModuleAccessRight> moduleAccessRightArrayList = new ArrayList<>();
				ModuleAccessRight applyLeaveRight = new ModuleAccessRight("applyLeave",applyLeaveStatus,thisAppStudentID);
				ModuleAccessRight galmeVoRight = new ModuleAccessRight("eAtt",galmeVoStatus,thisAppStudentID);
				ModuleAccessRight eHomeworkRight = new ModuleAccessRight("eHW",eHomeworkStatus,thisAppStudentID);
				ModuleAccessRight eNoticeRight = new ModuleAccessRight("eNotice",eNoticeStatus,thisAppStudentID);
				ModuleAccessRight ePaymentRight = new ModuleAccessRight("ePayment",ePaymentStatus,thisAppStudentID);
				ModuleAccessRight schoolCalendarRight = new ModuleAccessRight("schoolCal",schoolcalendarStatus,thisAppStudentID);
				ModuleAccessRight schoolNewsRight = new ModuleAccessRight("schoolNews",schoolNewsStatus,thisAppStudentID);
				ModuleAccessRight schoolBusRight = new ModuleAccessRight("crossBoundarySchoolCoaches",schoolBusStatus,thisAppStudentID);
				ModuleAccessRight schoolInfoRight = new ModuleAccessRight("schoolInfo",schoolInfoStatus,thisAppStudentID);
				ModuleAccessRight digitalChannelsRight = new ModuleAccessRight("digitalChannels",digitalChannelsStatus,thisAppStudentID);
				ModuleAccessRight groupMessageRight = new ModuleAccessRight("groupMessage",groupMessageStatus,thisAppStudentID);
				ModuleAccessRight valriVoRight = new ModuleAccessRight("valriVo",valriVoStatus,thisAppStudentID);

				moduleAccessRightArrayList.add(applyLeaveRight);
				moduleAccessRightArrayList.add(galmeVoRight);
				moduleAccessRightArrayList.add(eHomeworkRight);
				moduleAccessRightArrayList.add(eNoticeRight);
				moduleAccessRightArrayList.add(ePaymentRight);
				moduleAccessRightArrayList.add(schoolCalendarRight);
				moduleAccessRightArrayList.add(schoolNewsRight);
				moduleAccessRightArrayList.add(schoolBusRight);
				moduleAccessRightArrayList.add(schoolInfoRight);
				moduleAccessRightArrayList.add(digitalChannelsRight);
				moduleAccessRightArrayList.add(groupMessageRight);
				moduleAccessRightArrayList.add(valriVoRight);
				// write into  ModuleAccessRight Database
				ModuleAccessRightSQLiteHandler moduleAccessRightSQLiteHandler = new ModuleAccessRightSQLiteHandler(applicationContext);
				// Deleting before adding makes the stored rights for this student exactly the
				// twelve rows just built.
				moduleAccessRightSQLiteHandler.deleteAllModuleAccessRight(thisAppStudentID);
				moduleAccessRightSQLiteHandler.addModuleAccessRight(moduleAccessRightArrayList);
			}
		}
		

	}
	

	/**
	 * The base version does nothing, so the students are not saved unless a subclass overrides
	 * this method.
	 */
	public void insertOrUpdateStudentTable(int appAccountID,ArrayList<Student> students) {
		
	}

	/**
	 * Receives every outcome of a login attempt. The status values used above are 1, 2, 3, 4, 6
	 * and 7. The base version does nothing.
	 */
	public void activityJump(Context loginActivityContext,int inputAccountId,int status) {

	}
	public void storeSessionID(int appAccountID,String sessionID) {
		// Committed synchronously. The key is SessionIDTag followed by the app account ID.
		sharedPreferences.edit().putString(SessionIDTag+appAccountID, sessionID).commit();
	}

	/**
	 * Asks the school server for its current time and saves it as the latest push-message retrieve
	 * time under the given key. doInBackground only builds and enqueues the Volley request and
	 * returns null at once, so the response is handled later by the queue's listener.
	 */
	public void storeServerLatestTimeForPushMessageWithStudentAccount(final String studentPushMessageKey, final String url){
		final String currentStudentPushMessageKey = studentPushMessageKey;
		final String schoolIntranetURL = url;
		new AsyncTask<String,String,String>(){
			@Override
			protected String doInBackground(String... params) {
				// Uses the jsonWriterHandler created by Login, so Login must have run on this
				// instance before this is called.
				JSONObject retrieveTimeRequestObject = jsonWriterHandler.buildRetrieveLatestServerTimeForPushMessage();
				JsonObjectRequest retrieveTimeRequest = new JsonObjectRequest(Request.Method.POST,  schoolIntranetURL, retrieveTimeRequestObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Nothing is stored when ReturnResult is not "Y". Volley errors are
							// ignored as well, so the previously stored time stays.
							if (response.getString("ReturnResult").equals("Y")){
								JSONObject result = response.getJSONObject("Result");
								if(result.has("curDateTime")){
									String curDateTime = result.getString("curDateTime");
									Log.i("PushMessageLatestRetrieveTime","store function:curDateTime is"+ curDateTime);
									if (curDateTime!=null){
										Log.i("PushMessageLatestRetrieveTime","store function:"+ curDateTime + " account is"+currentStudentPushMessageKey) ;
										sharedPreferences.edit().putString(currentStudentPushMessageKey, curDateTime).commit();
									}
								}else{
									// when there is no curDateTime, write the current system time into shared preference as workaround
									SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									String curDateTime = df.format(Long.valueOf(new Date().getTime()));
									sharedPreferences.edit().putString(currentStudentPushMessageKey, curDateTime).commit();
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				} , new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						}
				});
				int socketTimeout = 20000;//20 seconds
				// Same 20 second timeout with one retry as the login requests.
				RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
				retrieveTimeRequest.setRetryPolicy(policy);
				AudioPlayer.getInstance(applicationContext).getRequestQueue().add(retrieveTimeRequest);
				return null;
			}
		}.execute();
	}
	    
}
