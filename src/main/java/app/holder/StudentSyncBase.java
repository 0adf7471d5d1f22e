/*
 * Builds a Realm-side class cache in one mode and runs a login-time student sync in the other,
 * with each constructor choosing the mode by what it puts in the shared fields. In the Realm mode,
 * getRealmProxy calls getTable and getColumnInfo, and each result is cached per model class. In
 * the login mode, syncStudents sets the queue, the URL string and the handler, then sends the
 * login request either directly or encrypted through sendRequest. handleEnabledCheck turns a reply
 * into a status for notifyEnabled. parseStudentList reads the student list, passes it to
 * saveStudents and then rewrites each student's module access rights in a local SQLite table.
 */
package app.holder;

import app.audio.AudioPlayer;
import app.core.EClassDatabase;
import app.core.EClassDatabaseHelper;
import app.core.TaskHolder;
import app.data.AppDataHelper;
import app.store.CompositeHandler;
import app.media.TaskHelper;
import app.model.AccountInfo;
import app.model.BilingualItem;
import app.model.FormItem;
import app.model.LocalizedOption;
import app.request.EClassRequestBuilder;
import app.shared.TaggedHandler;
import app.model2.AppUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.SparseArray;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.login.LoginActivity;

import io.realm.internal.ColumnIndices;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;
import io.realm.internal.Util;
import io.realm.internal.RealmProxyMediator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the three abstract hooks, and the base class calls notifyEnabled and
 * saveStudents at fixed points. A subclass must be built with the constructor that matches the
 * methods it will use, because every method casts the fields for one mode only and a wrong cast
 * throws ClassCastException.
 */
public abstract class StudentSyncBase {

    /**
     * Static, so all instances share it. Only the first login-mode constructor call loads it, and
     * later instances keep that same object.
     */
    public static SharedPreferences preferences;

    /**
     * With the realm constructor, client, requestQueue, app and accountName hold HashMaps and
     * config holds the ColumnIndices. With the login constructor, client holds an
     * AppDataHelper, config holds the LoginActivity and app holds the MyApplication. Each method
     * below casts these fields for one mode only.
     */
    public final Object client;
    public final Object config;
    public final Object app;

    /**
     * In Realm mode this is the Class-to-Table cache read and filled by getTable. In login mode it
     * stays null until syncStudents replaces it with the Volley RequestQueue.
     */
    public Object requestQueue;
    /**
     * In login mode syncStudents stores its password argument here, and both request paths pass
     * this string as the first, URL, argument of JsonObjectRequest. It therefore has to be set by
     * syncStudents before sendRequest runs.
     */
    public Serializable accountName;
    public Object columnInfo;
    /**
     * Holds the BaseRealm that getTable and getRealmProxy cast and use in Realm mode. syncStudents
     * overwrites it with the CompositeHandler it receives.
     */
    public Object realm;

    public abstract int resolveSyncType(AccountInfo account, LocalizedOption option, MyApplication application);

    /**
     * Called only from handleEnabledCheck in the shown code, always with the LoginActivity as
     * context and a status of 3 or 4.
     */
    public abstract void notifyEnabled(Context context, int syncType, int status);

    /**
     * parseStudentList calls it once, with every student parsed before any JSON error, so the list
     * can be empty or partial. It runs before the access-right step reads student_info.
     */
    public abstract void saveStudents(ArrayList<BilingualItem> students, int syncType);

    /**
     * Realm-mode setup: the maps in requestQueue and app become the table and schema caches, and
     * config must be non-null for getColumnInfo to work. The maps in client and accountName are
     * not read by any method shown here.
     */
    public StudentSyncBase(io.realm.BaseRealm realm, ColumnIndices config) {
        client = new HashMap<>();
        requestQueue = new HashMap<>();
        app = new HashMap<>();
        accountName = new HashMap<>();
        columnInfo = null;
        this.realm = realm;
        this.config = config;
    }

    /**
     * Login-mode setup. The requestQueue, accountName, realm and columnInfo fields stay null here,
     * so syncStudents must run before sendRequest or parseStudentList touches the queue or the
     * URL.
     */
    public StudentSyncBase(LoginActivity activity, MyApplication application) {
        client = new AppDataHelper(18, false);
        if (preferences == null) {
            preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        }
        config = activity;
        app = application;
    }

    /**
     * Maps a service reply to a status. ReturnResult "Y" with Result.eClassAppEnabled equal to 0
     * gives 4. Any other ReturnResult, a nonzero flag, or a missing key (its JSONException is
     * caught) gives 3. Example: {"ReturnResult":"Y","Result":{"eClassAppEnabled":1}} leaves
     * isEnabled false and sends 3. The caller must pass an instance built in login mode, because
     * config is cast to LoginActivity.
     */
    public static void handleEnabledCheck(StudentSyncBase activity, JSONObject jsonObj, int syncType) {
        Boolean isEnabled = false;
        try {
            // getString and getInt throw on absent keys. The catch below then leaves isEnabled
            // false, so a malformed reply reports status 3 rather than failing.
            if (jsonObj.getString("ReturnResult").equals("Y")) {
                JSONObject result = jsonObj.getJSONObject("Result");
                String strEClassAppEnabled = "eClassAppEnabled";
                int eClassAppEnabled = result.getInt(strEClassAppEnabled);
                if (eClassAppEnabled == 0) {
                    isEnabled = true;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.notifyEnabled((LoginActivity)activity.config, syncType,
                isEnabled ? NotifyEnabledWith4 : NotifyDisabledWith3);
    }

    /**
     * Callers must run this before sendRequest, because the first three assignments set the
     * handler, the queue and the URL string that both request paths read. If buildLoginRequest
     * throws, the empty JSONObject made at the start is what gets passed on.
     */
    public void syncStudents(AccountInfo account, String password, JSONObject response,
                             CompositeHandler onStudentLoaded, String token, boolean isExternal) {
        this.realm = onStudentLoaded;
        // Replaces whatever requestQueue held with the shared Volley queue obtained through the
        // LoginActivity in config.
        requestQueue = AudioPlayer.getInstance((LoginActivity)(this.config)).getRequestQueue();
        accountName = password;

        JSONObject serviceJSONObject = new JSONObject();
        new EClassRequestBuilder();
        try {
            serviceJSONObject = EClassRequestBuilder.buildLoginRequest(account, token, false, isExternal);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The branch depends on the static LoginActivity.loginMode at call time, not on anything
        // stored in this instance.
        if (LoginActivity.loginMode == 1) {
            TaskHelper listener = new TaskHelper(this, account, serviceJSONObject, token);
            TaskHolder errorListener = new TaskHolder(4, this, account);
            // In this branch the request body is the caller's response object. The built
            // serviceJSONObject and the token are only handed to the TaskHelper listener.
            JsonObjectRequest request = new JsonObjectRequest((String) this.accountName, response,
                    (com.android.volley.Response.Listener) listener, errorListener);
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
            RequestQueue queue = (RequestQueue)this.requestQueue;
            queue.add(request);
        } else {
            // initAesKey must be called before encryptRequest, because the helper in client is
            // reused across calls and takes the key from the application each time.
            String aesKey = ((MyApplication)app).getAesKey();
            AppDataHelper helper = (AppDataHelper) this.client;
            helper.initAesKey(aesKey);
            JSONObject requestObject = helper.encryptRequest(serviceJSONObject.toString());
            this.sendRequest(requestObject, account);
        }
    }

    /**
     * Sends jObj to the URL kept in accountName on the queue kept in requestQueue. Both fields
     * come from syncStudents, so calling this first, or on a Realm-mode instance, fails on the
     * casts. DialogTextWatcher gets the reply and TaggedHandler gets the errors, and each receives
     * this instance and the account.
     */
    public void sendRequest(JSONObject jObj, AccountInfo account) {
        String password = (String)this.accountName;
        DialogTextWatcher listener = new DialogTextWatcher(this, account);
        TaggedHandler errorListener = new TaggedHandler(4, this, account, false);
        JsonObjectRequest request = new JsonObjectRequest(password, jObj, listener,
                errorListener);
        int timeout = 20000;
        float backoffMultiplier = 1.0F;
        int maxRetries = 1;
        // With Volley's DefaultRetryPolicy, a multiplier of 1.0 doubles the timeout on each retry.
        // The first attempt waits 20000 ms and the single retry waits 40000 ms.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(timeout, maxRetries, backoffMultiplier);
        request.setRetryPolicy(retryPolicy);
        RequestQueue queue = (RequestQueue)this.requestQueue;
        queue.add(request);
    }

    /**
     * Realm-mode lookup that caches ColumnInfo per class in the columnInfoCache of the
     * ColumnIndices held in config. The first request for a class builds it with the mediator and
     * schema info, and later requests return the cached object. A null config throws
     * IllegalStateException, and a login-mode config fails the cast.
     */
    public ColumnInfo getColumnInfo(Class clazz) {
        ColumnIndices state = (ColumnIndices) this.config;
        if (state != null) {
            ConcurrentHashMap cache = (ConcurrentHashMap) state.columnInfoCache;
            ColumnInfo info = (ColumnInfo) cache.get(clazz);
            if (info == null) {
                RealmProxyMediator mediator = state.mediator;
                OsSchemaInfo schemaInfo = state.schemaInfo;
                info = mediator.createColumnInfo(clazz, schemaInfo);
                cache.put(clazz, info);
            }

            return info;
        } else {
            throw new IllegalStateException("Attempt to use column key before set.");
        }
    }

    /**
     * Looks a class up in the map held in app, first by the requested class and then by its
     * original model class. If neither is cached, it builds a new schema object from getTable and
     * stores it under the original class. Example: for a proxy subclass P of model M, the first
     * call stores one object under M and P, and a later call with either class returns it
     * directly.
     */
    public io.realm.ImmutableRealmObjectSchema getRealmProxy(Class clazz) {
        HashMap realmProxies = (HashMap) this.app;
        io.realm.ImmutableRealmObjectSchema proxy = (io.realm.ImmutableRealmObjectSchema) realmProxies.get(clazz);
        if (proxy != null)
            return proxy;
        // Later lookups and the stored entry are keyed by the class returned by Util.getOriginalModelClass, so one
        // proxy serves both keys.
        Class actualClass = Util.getOriginalModelClass(clazz);
        if (!actualClass.equals(clazz)) {
            proxy = (io.realm.ImmutableRealmObjectSchema)realmProxies.get(actualClass);
        }

        if (proxy == null) {
            Table table = getTable(clazz);
            // The returned ColumnInfo is discarded. The call warms the column cache for the
            // original class and throws early when config is unset.
            this.getColumnInfo(actualClass);
            io.realm.BaseRealm realm = (io.realm.BaseRealm)this.realm;
            proxy = new io.realm.ImmutableRealmObjectSchema(realm, table);
            realmProxies.put(actualClass, proxy);
        }

        if (!actualClass.equals(clazz)){
            realmProxies.put(clazz, proxy);
        }

        return proxy;
    }

    /**
     * Uses the same two-key caching as getRealmProxy, but the map in requestQueue holds Tables. A
     * miss on both keys derives the table name from the schema mediator's simple class name and
     * fetches the table from the shared realm. It then caches the table under the original class
     * and, if different, under the requested class as well.
     */
    public Table getTable(Class realmModelClass) {
        HashMap tables = (HashMap) this.requestQueue;
        Table table = (Table) tables.get(realmModelClass);
        if (table != null) {
            return table;
        }

        Class clazz = Util.getOriginalModelClass(realmModelClass);
        if(!clazz.equals(realmModelClass)) {
            table = (Table)tables.get(clazz);
        }

        if (table == null) {
            io.realm.BaseRealm realm = (io.realm.BaseRealm)this.realm;
            RealmProxyMediator schemaInfo = realm.configuration.getSchemaMediator();
            // Table.getTableNameForClass turns the mediator's simple name into the internal table
            // name. The original class is resolved again here, which gives the same class as
            // clazz.
            String tableName = Table.getTableNameForClass(schemaInfo.getSimpleClassName(Util.getOriginalModelClass(clazz)));
            table = realm.sharedRealm.getTable(tableName);
            tables.put(clazz, table);
        }

        if (!clazz.equals(realmModelClass)){
            tables.put(realmModelClass, table);
        }

        return table;
    }

    // Status codes passed to notifyEnabled
    private final static int NotifyDisabledWith3 = 3;

    // Status codes passed to notifyEnabled
    private final static int NotifyEnabledWith4 = 4;

    /**
     * Runs in two phases. First it parses GetChildrenListForAppResult.Student into BilingualItems
     * and a per-student rights map. Then it calls saveStudents, and for each student ID it loads
     * the stored row and replaces that student's module_access_right rows. IntranetUserID,
     * ChineseName, EnglishName, ClassNameEn, ClassNameCh and OfficalPhotoPath are required: a
     * missing one ends the loop, keeping only the students before it. The other fields fall back
     * to defaults.
     */
    public void parseStudentList(AccountInfo account, int syncType, JSONObject response) {
        // Stays "" only when no student is parsed, and in that case the second loop has no keys
        // and never runs the query that binds it.
        String schoolCode = "";
        ArrayList<BilingualItem> students = new ArrayList<>();
        // Keyed by IntranetUserID, so a repeated ID keeps only its last ModuleAccessRight.
        // Iteration below then runs in ascending ID order, not in reply order.
        SparseArray<JSONObject> studentModuleRightList = new SparseArray<>();

        try {
            JSONObject resultObject = response.getJSONObject("GetChildrenListForAppResult");
            new JSONArray();
            JSONArray array = resultObject.getJSONArray("Student");
            array.toString();
            // Identity names are kept from the previous student when a later one has none
            String identityChi = "";
            String identityEng = "";
            int i = 0;

            for (; i < array.length(); ++i) {
                JSONObject student = array.getJSONObject(i);
                int id = student.getInt("IntranetUserID");
                String name_chi = student.getString("ChineseName");
                String name_en = student.getString("EnglishName");
                int order = 0;

                try {
                    // A missing or non-integer ClassNumber is swallowed here, and the student
                    // keeps sortOrder2 of 0.
                    order = student.getInt("ClassNumber");
                } catch (JSONException ignored) {
                }

                String class_name_en = student.getString("ClassNameEn");
                String class_name_chi = student.getString("ClassNameCh");
                // The school code comes from the account, not the reply, so every student in one
                // call shares it.
                schoolCode = account.schoolCode;
                String att_icon = student.getString("OfficalPhotoPath");

                String regno;
                try {
                    // A missing WebSAMSRegNo becomes an empty string rather than stopping the
                    // parse.
                    regno = student.getString("WebSAMSRegNo");
                } catch (JSONException regnoError) {
                    regnoError.getLocalizedMessage();
                    regno = "";
                }

                int class_attendance_type;
                try {
                    // A missing ClassAttendanceType becomes 0, which is what level receives.
                    class_attendance_type = student.getInt("ClassAttendanceType");
                } catch (JSONException attendanceTypeError) {
                    attendanceTypeError.getLocalizedMessage();
                    class_attendance_type = 0;
                }

                // Example: if the first student has identityChiName and the second has none, the
                // second gets the first one's value, because identityChi is declared outside the
                // loop.
                if (student.has("identityChiName")) {
                    identityChi = student.getString("identityChiName");
                }

                if (student.has("identityEngName")) {
                    identityEng = student.getString("identityEngName");
                }

                // The two-argument class and sort fields are set after construction. The
                // constructor takes only ID, sync type, both names and the school code.
                BilingualItem newStudent = new BilingualItem(id, syncType, name_chi, name_en, schoolCode);

                newStudent.nameEn2 = class_name_en;
                newStudent.nameZh2 = class_name_chi;
                newStudent.sortOrder2 = order;
                newStudent.detailEn = att_icon;
                newStudent.detailZh = regno;
                newStudent.level = class_attendance_type;
                // noteEn receives the Chinese identity name and noteZh the English one.
                newStudent.noteEn = identityChi;
                newStudent.noteZh = identityEng;
                students.add(newStudent);

                JSONObject moduleAccessRight;
                try {
                    // A student without ModuleAccessRight is still put in the map with a null
                    // value, so the second loop visits that ID but skips its access-right rewrite
                    // at the null check.
                    moduleAccessRight = student.getJSONObject("ModuleAccessRight");
                } catch (JSONException moduleRightError) {
                    moduleRightError.getLocalizedMessage();
                    moduleAccessRight = null;
                }

                studentModuleRightList.put(id, moduleAccessRight);
            }
        } catch (JSONException e) {
            e.getLocalizedMessage();
            e.printStackTrace();
        }

        // Runs before the student_info lookups below, so any rows it writes for these students are
        // visible to them.
        this.saveStudents(students, syncType);
        MyApplication application = (MyApplication) this.app;
        // One helper serves the whole loop, but each student gets its own openDatabase and release
        // round.
        EClassDatabase eClassDB = new EClassDatabase(application);
        for (int i = 0; i < studentModuleRightList.size(); ++i) {
            int studentID = studentModuleRightList.keyAt(i);
            JSONObject studentModuleRightJson = studentModuleRightList.valueAt(i);

            // Load the stored student row; the last matching row wins
            eClassDB.openDatabase();
            // The school code is bound as a parameter, while the integer student ID is joined into
            // the SQL text.
            Cursor cursor = eClassDB.db.rawQuery(
                    "Select * from student_info where SchoolCode = ? and UserID = " + studentID,
                    new String[]{schoolCode});
            BilingualItem item;
            if (cursor.moveToFirst()) {
                do {
                    String studentChineseName = AppUtils.htmlToPlainText(EClassDatabase.getStringValue(cursor, "StudentChineseName"));
                    String studentEnglishName = AppUtils.htmlToPlainText(EClassDatabase.getStringValue(cursor, "StudentEnglishName"));
                    int userID = EClassDatabase.getIntValue(cursor, "UserID");
                    int appAccountID = EClassDatabase.getIntValue(cursor, "AppAccountID");
                    String rowSchoolCode = AppUtils.htmlToPlainText(EClassDatabase.getStringValue(cursor, "SchoolCode"));
                    String classNameEn = AppUtils.htmlToPlainText(EClassDatabase.getStringValue(cursor, "ClassNameEn"));
                    String classNameCh = AppUtils.htmlToPlainText(EClassDatabase.getStringValue(cursor, "ClassNameCh"));
                    int classNumber = EClassDatabase.getIntValue(cursor, "ClassNumber");
                    int rowAppStudentID = EClassDatabase.getIntValue(cursor, "AppStudentID");
                    String photoPath = AppUtils.htmlToPlainText(EClassDatabase.getStringValue(cursor, "OfficalPhotoPath"));
                    String webSAMSRegNo = AppUtils.htmlToPlainText(EClassDatabase.getStringValue(cursor, "WebSAMSRegNo"));
                    int classAttendanceType = EClassDatabase.getIntValue(cursor, "ClassAttendanceType");
                    String identityCh = AppUtils.htmlToPlainText(EClassDatabase.getStringValue(cursor, "IdentityCh"));
                    String identityEngName = AppUtils.htmlToPlainText(EClassDatabase.getStringValue(cursor, "IdentityEng"));
                    item = new BilingualItem(studentChineseName, studentEnglishName, userID, appAccountID,
                            rowSchoolCode, classNameEn, classNameCh, classNumber, rowAppStudentID, photoPath,
                            webSAMSRegNo, classAttendanceType, identityCh, identityEngName);
                } while (cursor.moveToNext());
            } else {
                // No stored row for this school code and ID leaves item null.
                item = null;
            }
            cursor.close();
            EClassDatabase.release();

            // The value read from the loaded row's typeCode field tags every access-right row
            // deleted and inserted below for this student.
            int appStudentID = item.typeCode;
            // A null rights object skips both the delete and the insert, so any rows already
            // stored for this student stay as they were.
            if (studentModuleRightJson != null) {
                int recordStatus_schoolNews;
                try {
                    // Every module block below follows this pattern: a missing module object or a
                    // missing RecordStatus prints the stack trace and stores 0. A missing module
                    // still gets a row, with status 0.
                    recordStatus_schoolNews = studentModuleRightJson.getJSONObject("schoolNews").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_schoolNews = 0;
                }

                int recordStatus_eNotice;
                try {
                    recordStatus_eNotice = studentModuleRightJson.getJSONObject("eNotice").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_eNotice = 0;
                }

                int recordStatus_eAtt;
                try {
                    recordStatus_eAtt = studentModuleRightJson.getJSONObject("eAtt").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_eAtt = 0;
                }

                int recordStatus_crossBoundarySchoolCoaches;
                try {
                    recordStatus_crossBoundarySchoolCoaches = studentModuleRightJson.getJSONObject("crossBoundarySchoolCoaches").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_crossBoundarySchoolCoaches = 0;
                }

                int recordStatus_applyLeave;
                try {
                    recordStatus_applyLeave = studentModuleRightJson.getJSONObject("applyLeave").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_applyLeave = 0;
                }

                int recordStatus_bodyTemperature;
                try {
                    recordStatus_bodyTemperature = studentModuleRightJson.getJSONObject("bodyTemperature").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_bodyTemperature = 0;
                }

                int recordStatus_rensaTec;
                try {
                    recordStatus_rensaTec = studentModuleRightJson.getJSONObject("rensaTec").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_rensaTec = 0;
                }

                int recordStatus_schoolCal;
                try {
                    recordStatus_schoolCal = studentModuleRightJson.getJSONObject("schoolCal").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_schoolCal = 0;
                }

                int recordStatus_eHW;
                try {
                    recordStatus_eHW = studentModuleRightJson.getJSONObject("eHW").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_eHW = 0;
                }

                int recordStatus_ePayment;
                try {
                    recordStatus_ePayment = studentModuleRightJson.getJSONObject("ePayment").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_ePayment = 0;
                }

                int recordStatus_ePaymentMultipleTopUp;
                try {
                    recordStatus_ePaymentMultipleTopUp = studentModuleRightJson.getJSONObject("ePaymentMultipleTopUp").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_ePaymentMultipleTopUp = 0;
                }

                int recordStatus_ePaymentTng;
                try {
                    recordStatus_ePaymentTng = studentModuleRightJson.getJSONObject("ePaymentTng").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_ePaymentTng = 0;
                }

                int recordStatus_ePaymentAlipay;
                try {
                    recordStatus_ePaymentAlipay = studentModuleRightJson.getJSONObject("ePaymentAlipay").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_ePaymentAlipay = 0;
                }

                int recordStatus_ePaymentTapAndGo;
                try {
                    recordStatus_ePaymentTapAndGo = studentModuleRightJson.getJSONObject("ePaymentTapAndGo").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_ePaymentTapAndGo = 0;
                }

                int recordStatus_ePaymentFps;
                try {
                    recordStatus_ePaymentFps = studentModuleRightJson.getJSONObject("ePaymentFps").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_ePaymentFps = 0;
                }

                int recordStatus_ePaymentVisaMaster;
                try {
                    recordStatus_ePaymentVisaMaster = studentModuleRightJson.getJSONObject("ePaymentVisaMaster").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_ePaymentVisaMaster = 0;
                }

                int recordStatus_ePaymentWeChat;
                try {
                    recordStatus_ePaymentWeChat = studentModuleRightJson.getJSONObject("ePaymentWeChat").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_ePaymentWeChat = 0;
                }

                int recordStatus_ePaymentMultiple;
                try {
                    // Each module is read independently, so one failed key never affects the
                    // statuses read before or after it.
                    recordStatus_ePaymentMultiple = studentModuleRightJson.getJSONObject("ePaymentMultiple").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_ePaymentMultiple = 0;
                }

                int recordStatus_ePaymentSIS;
                try {
                    recordStatus_ePaymentSIS = studentModuleRightJson.getJSONObject("ePaymentSIS").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_ePaymentSIS = 0;
                }

                int recordStatus_groupMessage;
                try {
                    recordStatus_groupMessage = studentModuleRightJson.getJSONObject("groupMessage").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_groupMessage = 0;
                }

                int recordStatus_digitalChannels;
                try {
                    recordStatus_digitalChannels = studentModuleRightJson.getJSONObject("digitalChannels").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_digitalChannels = 0;
                }

                int recordStatus_schoolInfo;
                try {
                    recordStatus_schoolInfo = studentModuleRightJson.getJSONObject("schoolInfo").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_schoolInfo = 0;
                }

                int recordStatus_valriVo;
                try {
                    recordStatus_valriVo = studentModuleRightJson.getJSONObject("valriVo").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_valriVo = 0;
                }

                int recordStatus_incentiveScheme;
                try {
                    recordStatus_incentiveScheme = studentModuleRightJson.getJSONObject("incentiveScheme").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_incentiveScheme = 0;
                }

                int recordStatus_parentConsultation;
                try {
                    recordStatus_parentConsultation = studentModuleRightJson.getJSONObject("parentConsultation").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_parentConsultation = 0;
                }

                int recordStatus_eEnrolmentUserView;
                try {
                    recordStatus_eEnrolmentUserView = studentModuleRightJson.getJSONObject("eEnrolmentUserView").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_eEnrolmentUserView = 0;
                }

                int recordStatus_eSchoolBus;
                try {
                    recordStatus_eSchoolBus = studentModuleRightJson.getJSONObject("eSchoolBus").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_eSchoolBus = 0;
                }

                int recordStatus_iPf;
                try {
                    recordStatus_iPf = studentModuleRightJson.getJSONObject("iPf").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_iPf = 0;
                }

                int recordStatus_reprintCard;
                try {
                    recordStatus_reprintCard = studentModuleRightJson.getJSONObject("reprintCard").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_reprintCard = 0;
                }

                int recordStatus_ePOS;
                try {
                    recordStatus_ePOS = studentModuleRightJson.getJSONObject("ePOS").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_ePOS = 0;
                }

                int recordStatus_iMail;
                try {
                    recordStatus_iMail = studentModuleRightJson.getJSONObject("iMail").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_iMail = 0;
                }

                int recordStatus_eLearningTimetable;
                try {
                    recordStatus_eLearningTimetable = studentModuleRightJson.getJSONObject("eLearningTimetable").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_eLearningTimetable = 0;
                }

                int recordStatus_incentiveSchemeGeneral;
                try {
                    recordStatus_incentiveSchemeGeneral = studentModuleRightJson.getJSONObject("incentiveSchemeGeneral").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_incentiveSchemeGeneral = 0;
                }

                int recordStatus_ralroVio;
                try {
                    recordStatus_ralroVio = studentModuleRightJson.getJSONObject("ralroVio").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_ralroVio = 0;
                }

                int recordStatus_eReportCardKG;
                try {
                    recordStatus_eReportCardKG = studentModuleRightJson.getJSONObject("eReportCardKG").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_eReportCardKG = 0;
                }

                int recordStatus_eLibPlus;
                try {
                    recordStatus_eLibPlus = studentModuleRightJson.getJSONObject("eLibPlus").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_eLibPlus = 0;
                }

                int recordStatus_eSports;
                try {
                    recordStatus_eSports = studentModuleRightJson.getJSONObject("eSports").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_eSports = 0;
                }

                int recordStatus_swimmingGala;
                try {
                    recordStatus_swimmingGala = studentModuleRightJson.getJSONObject("swimmingGala").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_swimmingGala = 0;
                }

                int recordStatus_physical_fitness;
                try {
                    recordStatus_physical_fitness = studentModuleRightJson.getJSONObject("physical_fitness").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_physical_fitness = 0;
                }

                int recordStatus_eSurvey;
                try {
                    recordStatus_eSurvey = studentModuleRightJson.getJSONObject("eSurvey").getInt("RecordStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordStatus_eSurvey = 0;
                }

                // Holds 40 fixed entries in this order, and that order is the row order of the
                // INSERT below. The two optional blocks after them can raise the total to 41 or
                // 42.
                ArrayList<FormItem> moduleAccessRightList = new ArrayList<>();
                FormItem newItem = new FormItem("schoolNews", recordStatus_schoolNews, appStudentID);
                FormItem formItem1 = new FormItem("eNotice", recordStatus_eNotice, appStudentID);
                FormItem formItem2 = new FormItem("eAtt", recordStatus_eAtt, appStudentID);
                FormItem formItem3 = new FormItem("crossBoundarySchoolCoaches", recordStatus_crossBoundarySchoolCoaches, appStudentID);
                FormItem formItem4 = new FormItem("applyLeave", recordStatus_applyLeave, appStudentID);
                FormItem formItem5 = new FormItem("bodyTemperature", recordStatus_bodyTemperature, appStudentID);
                FormItem formItem6 = new FormItem("rensaTec", recordStatus_rensaTec, appStudentID);
                FormItem formItem7 = new FormItem("schoolCal", recordStatus_schoolCal, appStudentID);
                FormItem formItem8 = new FormItem("eHW", recordStatus_eHW, appStudentID);
                FormItem formItem9 = new FormItem("ePayment", recordStatus_ePayment, appStudentID);
                FormItem formItem9b = new FormItem("ePaymentMultipleTopUp", recordStatus_ePaymentMultipleTopUp, appStudentID);
                FormItem formItem9c = new FormItem("ePaymentTng", recordStatus_ePaymentTng, appStudentID);
                FormItem formItem9d = new FormItem("ePaymentAlipay", recordStatus_ePaymentAlipay, appStudentID);
                FormItem formItem9e = new FormItem("ePaymentTapAndGo", recordStatus_ePaymentTapAndGo, appStudentID);
                FormItem formItem9f = new FormItem("ePaymentFps", recordStatus_ePaymentFps, appStudentID);
                FormItem formItem9g = new FormItem("ePaymentVisaMaster", recordStatus_ePaymentVisaMaster, appStudentID);
                FormItem formItem9h = new FormItem("ePaymentWeChat", recordStatus_ePaymentWeChat, appStudentID);
                FormItem formItem9i = new FormItem("ePaymentMultiple", recordStatus_ePaymentMultiple, appStudentID);
                FormItem formItem9i2 = new FormItem("ePaymentSIS", recordStatus_ePaymentSIS, appStudentID);
                FormItem formItem9j = new FormItem("groupMessage", recordStatus_groupMessage, appStudentID);
                FormItem formItem10 = new FormItem("digitalChannels", recordStatus_digitalChannels, appStudentID);
                FormItem formItem11 = new FormItem("schoolInfo", recordStatus_schoolInfo, appStudentID);
                FormItem formItem12 = new FormItem("valriVo", recordStatus_valriVo, appStudentID);
                FormItem formItem13 = new FormItem("incentiveScheme", recordStatus_incentiveScheme, appStudentID);
                FormItem formItem14 = new FormItem("parentConsultation", recordStatus_parentConsultation, appStudentID);
                FormItem formItem15 = new FormItem("eEnrolmentUserView", recordStatus_eEnrolmentUserView, appStudentID);
                FormItem formItem16 = new FormItem("eSchoolBus", recordStatus_eSchoolBus, appStudentID);
                FormItem formItem17 = new FormItem("iPf", recordStatus_iPf, appStudentID);
                FormItem formItem18 = new FormItem("reprintCard", recordStatus_reprintCard, appStudentID);
                FormItem formItem19 = new FormItem("ePOS", recordStatus_ePOS, appStudentID);
                FormItem formItem20 = new FormItem("iMail", recordStatus_iMail, appStudentID);
                FormItem formItem21 = new FormItem("eLearningTimetable", recordStatus_eLearningTimetable, appStudentID);
                FormItem formItem22 = new FormItem("incentiveSchemeGeneral", recordStatus_incentiveSchemeGeneral, appStudentID);
                FormItem formItem23 = new FormItem("ralroVio", recordStatus_ralroVio, appStudentID);
                FormItem formItem24 = new FormItem("eReportCardKG", recordStatus_eReportCardKG, appStudentID);
                FormItem formItem25 = new FormItem("eLibPlus", recordStatus_eLibPlus, appStudentID);
                FormItem formItem26 = new FormItem("eSports", recordStatus_eSports, appStudentID);
                FormItem formItem27 = new FormItem("swimmingGala", recordStatus_swimmingGala, appStudentID);
                // eSurvey is added before physical_fitness here, the reverse of the order in which
                // they are read above.
                FormItem formItem28 = new FormItem("eSurvey", recordStatus_eSurvey, appStudentID);
                FormItem formItem29 = new FormItem("physical_fitness", recordStatus_physical_fitness, appStudentID);


                moduleAccessRightList.add(newItem);
                moduleAccessRightList.add(formItem1);
                moduleAccessRightList.add(formItem2);
                moduleAccessRightList.add(formItem3);
                moduleAccessRightList.add(formItem4);
                moduleAccessRightList.add(formItem5);
                moduleAccessRightList.add(formItem6);
                moduleAccessRightList.add(formItem7);
                moduleAccessRightList.add(formItem8);
                moduleAccessRightList.add(formItem9);
                moduleAccessRightList.add(formItem9b);
                moduleAccessRightList.add(formItem9c);
                moduleAccessRightList.add(formItem9d);
                moduleAccessRightList.add(formItem9e);
                moduleAccessRightList.add(formItem9f);
                moduleAccessRightList.add(formItem9g);
                moduleAccessRightList.add(formItem9h);
                moduleAccessRightList.add(formItem9i);
                moduleAccessRightList.add(formItem9i2);
                moduleAccessRightList.add(formItem9j);
                moduleAccessRightList.add(formItem10);
                moduleAccessRightList.add(formItem11);
                moduleAccessRightList.add(formItem12);
                moduleAccessRightList.add(formItem13);
                moduleAccessRightList.add(formItem14);
                moduleAccessRightList.add(formItem15);
                moduleAccessRightList.add(formItem16);
                moduleAccessRightList.add(formItem17);
                moduleAccessRightList.add(formItem18);
                moduleAccessRightList.add(formItem19);
                moduleAccessRightList.add(formItem20);
                moduleAccessRightList.add(formItem21);
                moduleAccessRightList.add(formItem22);
                moduleAccessRightList.add(formItem23);
                moduleAccessRightList.add(formItem24);
                moduleAccessRightList.add(formItem25);
                moduleAccessRightList.add(formItem26);
                moduleAccessRightList.add(formItem27);
                moduleAccessRightList.add(formItem28);
                moduleAccessRightList.add(formItem29);
                try {
                    // Unlike the 40 modules above, this one gets a row only when its object and
                    // RecordStatus both exist, and it never gets a default 0.
                    JSONObject jsonObj = studentModuleRightJson.getJSONObject("MacauHealthCode");
                    int recordStatus_MacauHealthCode = jsonObj.getInt("RecordStatus");
                    FormItem formItem32 = new FormItem("MacauHealthCode", recordStatus_MacauHealthCode, appStudentID);
                    moduleAccessRightList.add(formItem32);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Same rule as the block above: an absent key adds no row at all for this
                    // module.
                    JSONObject jsonObj = studentModuleRightJson.getJSONObject("RapidAntigenTests");
                    int recordStatus = jsonObj.getInt("RecordStatus");
                    FormItem formItem = new FormItem("RapidAntigenTests", recordStatus, appStudentID);
                    moduleAccessRightList.add(formItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Replace the stored access rights of this student
                TaskHolder.initializeInstance2(new EClassDatabaseHelper(application));
                SQLiteDatabase db = TaskHolder.getInstance().openDatabase();
                // Clears all stored rights for this student before the insert, so modules missing
                // from the new list do not linger.
                String sql = "DELETE FROM module_access_right WHERE AppStudentID = " + appStudentID;
                db.execSQL(sql);
                // The delete and the insert run in separate open and close rounds with no
                // transaction around them. A failed insert therefore leaves this student with no
                // access-right rows.
                TaskHolder.getInstance().closeDatabase();

                db = TaskHolder.getInstance().openDatabase();
                Iterator<FormItem> iterator = moduleAccessRightList.iterator();
                int moduleAccessRightListSize = moduleAccessRightList.size();
                int count = 0;
                // All rows go into a single multi-row INSERT. Example: entries ("schoolNews",1,7)
                // and ("eNotice",0,7) build VALUES ('schoolNews',1,7),('eNotice',0,7).
                String sqlInsert = "INSERT INTO module_access_right (ModuleName, RecordStatus, AppStudentID) VALUES ";

                while (iterator.hasNext()) {
                    ++count;
                    FormItem moduleItem = iterator.next();
                    sqlInsert = sqlInsert + "('";
                    sqlInsert = sqlInsert + moduleItem.moduleName;
                    sqlInsert = sqlInsert + "',";
                    sqlInsert = sqlInsert + moduleItem.recordStatus;
                    sqlInsert = sqlInsert + ",";
                    sqlInsert = sqlInsert + moduleItem.appStudentId;
                    sqlInsert = sqlInsert + ")";
                    // A comma follows every tuple except the last. With 40 entries, tuples 1
                    // through 39 get one and tuple 40 does not, so the statement ends cleanly.
                    if (count < moduleAccessRightListSize) {
                        sqlInsert = sqlInsert + ",";
                    }
                }

                // Guards against an empty list, which would leave a statement ending in VALUES.
                // With at least 40 entries here, the insert always runs.
                if (count > 0) {
                    db.execSQL(sqlInsert);
                }
                // Closes the second open round, pairing with the openDatabase call before the
                // insert loop.
                TaskHolder.getInstance().closeDatabase();
            }
        }

    }
}
