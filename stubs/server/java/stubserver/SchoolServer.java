// Stand-in for the school's servers: a small working replacement, on this machine, for the central
// school-list service ("https://apps.api-host.example/webserviceapi/") and for each school's web
// service (IntranetURL + "eclassappapi/index.php"). It answers from what SchoolStore holds, seeded
// from stubs/seed.json, and keeps what the app sends. No canned answers.
//
// URL layout (baseUrl = http://127.0.0.1:<port>):
//   <baseUrl>/webserviceapi/                      central service; point system property
//                                                 eclass.centralUrl at it
//   <baseUrl>/<path>/                             a school's IntranetURL (path from the seed)
//   <baseUrl>/<path>/eclassappapi/index.php       the school's web service
//   <baseUrl>/<path>/<file>                       files the school holds (banner, badge)
//   <baseUrl>/<path>/page/<kind>.php?ID=n         a record's page (title + PageContent) as HTML;
//                                                 kind announcement, notice, survey or homework.
//                                                 &Sign=1 signs a notice (RecordStatus "Y") or
//                                                 answers a survey (RecordStatus 1) while it can be,
//                                                 then redirects to eNotice_sign_eclassApp_complete.php
//                                                 / esurvey_sign_eclassApp_complete.php
//
// Central service: plain JSON {"RequestMethod": ...}, plain JSON answer {"MethodResult": ...}.
// | RequestMethod                          | request fields      | MethodResult                     |
// | getSchoolListVersion                   | -                   | int list version                 |
// | getSchoolData                          | -                   | [ {SchoolCode, NameEn, NameCh,   |
// |                                        |                     |    SchoolType, Region,           |
// |                                        |                     |    IntranetURL} ]                |
// | getSchoolListVersionWithNewSchoolData  | AppSchoolListVersion| {SchoolListVersion, NewSchoolData|
// |                                        | AppName, AppOS      |  (full list when the app's       |
// |                                        |                     |  version differs, else []),      |
// |                                        |                     |  LatestAppVersion{VersionCode,   |
// |                                        |                     |  ForceUpdate}, PrivacyPolicy-    |
// |                                        |                     |  LastUpdate, TermsOfUseLastUpdate}|
// Unknown: {"ReturnResult":"N","Result":{"Error":{...}}} and no MethodResult.
//
// School web service. A body is one of:
//   {"PublicKey": base64 X.509 RSA key}  -> {"EncryptedAESKey": base64(RSA/ECB/PKCS1Padding(key))}
//        where key is a new random AES key string; the app hashes it with SHA-256 (AESHandler).
//        A school whose eClassAppEnabled is 0 answers {"ReturnResult":"Y","Result":{"eClassAppEnabled":0}}.
//   {"eClassRequestEncrypted": base64(AES/ECB/PKCS5Padding(SHA-256(key), json))}
//        -> {"eClassResponseEncrypted": base64(same cipher, answer json)}; the key is the issued
//        key that decrypts the body. Undecryptable: plain error answer.
//   {"eClassRequest": {...}}  -> the answer in plain JSON.
// eClassRequest = {"RequestMethod", "SessionID", "Request": {...}}; each answer is
// {"ReturnResult":"Y","Result":{...}} or {"ReturnResult":"N","Result":{"Error":{"ErrorCode",
// "ErrorDescription"}}}. Codes: 401 wrong login or password, 410 blacklisted, 403 "Invalid
// license" (app not enabled at the school), 402 invalid SessionID, 400 bad request or a student
// not of this parent, 404 unknown RequestMethod, 500 undecryptable body.
// | RequestMethod                 | Request                      | Result                           |
// | Login                         | UserName, Password           | LoginResult{UserLogin, UserType  |
// |                               |                              |  "P", SessionID, EnglishName,    |
// |                               |                              |  ChineseName, UserEmail, UserID},|
// |                               |                              |  schoolCustFlagAry, userCust-    |
// |                               |                              |  FlagAry [{key,value}],          |
// |                               |                              |  (+ moduleUrls on the IntranetURL)|
// |                               |                              |  AuthCodeValid                   |
// | LoginAndGetChildrenListForApp | UserName, Password, AuthCode | as Login, plus GetChildrenList-  |
// |                               |                              |  ForAppResult{Student:[{Intranet-|
// |                               |                              |  UserID, ChineseName, English-   |
// |                               |                              |  Name, ClassNumber, ClassNameEn, |
// |                               |                              |  ClassNameCh, OfficalPhotoPath,  |
// |                               |                              |  WebSAMSRegNo, ClassAttendance-  |
// |                               |                              |  Type, ModuleAccessRight{module: |
// |                               |                              |  {RecordStatus}}}]}              |
// | ValidateDeviceAuthCode        | TargetUserID, AuthCode,      | ApplySuccess "Y" / "N" (the      |
// |                               |                              |  parent's authCode or not)       |
// |                               | DeviceID                     |                                  |
// | ForgetPasswordV2              | LoginID, UserEmail           | SendEmailSuccess 1 + EmailDomain |
// |                               |                              |  when login and e-mail match, 0  |
// |                               |                              |  when they don't, 2 no e-mail    |
// | ForgetPasswordForDHL          | LoginID                      | same codes, e-mail on record     |
// | ApiRequestVersion             | -                            | ApiVersion, and again as Result  |
// | GetSSOConfig                  | -                            | the school's ssoConfig object    |
// | GetCurrentServerDateTime      | - (SessionID not checked)    | curDateTime "yyyy-MM-dd HH:mm:ss"|
// | GetSchoolBannerUrl            | - (session)                  | BannerExist 1/0, BannerPath,     |
// |                               |                              |  BadgePath (relative to the      |
// |                               |                              |  IntranetURL), WebsiteURL if held|
// | SaveUserDeviceInfo            | DeviceID, ... (session)      | DeviceID; stored on the account  |
// | DeleteAccountForApp           | UserLogin, DeviceID (session)| DeleteSuccess "1"; ends the      |
// |                               |                              |  session, drops that device      |
// | UserChangePassword            | CurrentUserID, OldPassword,  | UpdateSuccess "UpdateSuccess" |  |
// |                               | NewPassword (session)        |  "InvalidPassword" | "NewPassword|
// |                               |                              |  SameAsOld"                      |
// | UpdateUserEmail               | CurrentUserID, UserEmail     | UserEmail; kept as the parent's  |
// |                               |  (session)                   |  (later logins return it)        |
// | GetStudentAttendanceInfo      | IntranetUserID (session)     | the child's attendance object    |
// | GetNoticeListForApp           | TargetUserID                 | Notice [ ]                       |
// | GetNoticeUrlForApp            | TargetUserID, IntranetNotice-| signUrl: the page of the notice, |
// |                               |  ID, FromModule ("SchoolNews"|  announcement or survey (survey: |
// |                               |  announcement, "eSurvey",    |  TargetUserID is the parent)     |
// |                               |  else eNotice)               |                                  |
// | setNoticeStarred              | NoticeID, StudentID,IsStarred| isStarred, kept on the notice    |
// | GetSurveyListForApp           | TargetUserID (the parent)    | eSurvey [ ]                      |
// | GetSchoolEventForApp          | TargetUserID, StartDate,     | Event [ ], CycleDay [ ] of the   |
// |                               |  EndDate (yyyy-MM-dd)        |  school dated in that window     |
// | GetPaymentDataForApp          | TargetUserID                 | Balance, OutstandingPaymentItems,|
// |                               |                              |  TransactionRecords              |
// | GetAnnouncementListForApp     | TargetUserID, TargetGroup    | Announcement [ ] of that group   |
// | GetUserCommentForApp          | TargetUserID                 | CommentMessages [ ]              |
// | GetHomeworkListForApp         | TargetUserID                 | Homework [ ]                     |
// | GetHomeworkImageForApp        | TargetUserID                 | ClassHwImagePath [ ] {url, date} |
// | GetValriVoForApp              | IntranetUserID               | ValriVo [ ]                      |
// | GetMultipleRequestResult      | JsonRequestString {name:     | {name: that request's Result};   |
// |                               |  {"eClassRequest":{...}}}    |  names whose request fails are   |
// |                               |                              |  left out                        |
// List rows are the held records without PageContent; a relative ContentURL, SignURL, SurveyURL,
// ViewURL or url gets the IntranetURL in front.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SchoolServer {

    private static final String API = "/eclassappapi/index.php";

    private final HttpServer http;
    private final SchoolStore store;
    private final SecureRandom random = new SecureRandom();
    public GroupMessageSocket groupMessageSocket;

    private SchoolServer(HttpServer http, SchoolStore store) {
        this.http = http;
        this.store = store;
    }

    /** Starts on 127.0.0.1 at the port, or a free one for 0, with the seed loaded. */
    public static SchoolServer start(int port) throws IOException {
        SchoolStore store;
        try {
            store = SchoolStore.load();
        } catch (JSONException e) {
            throw new IOException("bad seed: " + e.getMessage(), e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        SchoolServer server = new SchoolServer(http, store);
        http.createContext("/", server::handle);
        EbookServer.attach(http, store);
        http.start();
        server.groupMessageSocket = GroupMessageSocket.start(store);
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The value for system property eclass.centralUrl. */
    public String centralUrl() {
        return baseUrl() + "/webserviceapi/";
    }

    public void stop() {
        http.stop(0);
        try { groupMessageSocket.stop(); } catch (IOException ignored) { }
    }

    public static void main(String[] args) throws Exception {
        SchoolServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("School servers stand-in at " + server.baseUrl()
                + " (central: " + server.centralUrl() + ")");
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject answer;
            synchronized (store) {
                if (path.startsWith("/webserviceapi/") || path.equals("/webserviceapi")) {
                    answer = central(new JSONObject(body));
                } else if (path.endsWith(API) || path.endsWith(PaymentRequests.GATEWAY)) {
                    String end = path.endsWith(API) ? API : PaymentRequests.GATEWAY;
                    JSONObject school = store.schoolByPath(path.substring(1, path.length() - end.length()));
                    if (school == null) {
                        send(exchange, 404, "text/plain", "no such school".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    answer = school(school, new JSONObject(body));
                } else if (path.contains("/page/") || path.endsWith("_sign_eclassApp_complete.php")) {
                    servePage(exchange, path, exchange.getRequestURI().getRawQuery());
                    return;
                } else if (!DigitalChannelRequests.servePage(store, exchange, path)) {
                    serveFile(exchange, path);
                    return;
                } else {
                    return;
                }
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", ("not JSON: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException, JSONException {
        String[] parts = path.substring(1).split("/", 2);
        JSONObject school = parts.length == 2 ? store.schoolByPath(parts[0]) : null;
        JSONObject files = school == null ? null : school.optJSONObject("files");
        if (files == null || !files.has(parts[1])) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = parts[1];
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".html") || name.endsWith(".php") ? "text/html; charset=utf-8"
                : name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".mp4") ? "video/mp4"
                : "application/octet-stream";
        send(exchange, 200, type, Base64.getMimeDecoder().decode(files.getString(parts[1])));
    }

    /** A record's page (page/<kind>.php?ID=n[&Sign=1]) or the page a signing ends on. */
    private void servePage(HttpExchange exchange, String path, String query) throws IOException, JSONException {
        String[] parts = path.substring(1).split("/", 2);
        JSONObject school = parts.length == 2 ? store.schoolByPath(parts[0]) : null;
        if (school != null && parts[1].endsWith("_sign_eclassApp_complete.php")) {
            sendPage(exchange, 200, "Thank you", "Your reply has been received.", null);
            return;
        }
        String kind = parts.length == 2 && parts[1].startsWith("page/") && parts[1].endsWith(".php")
                ? parts[1].substring(5, parts[1].length() - 4) : "";
        String[] keys = pageKind(kind);
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        int id;
        try {
            id = Integer.parseInt(params.getOrDefault("ID", ""));
        } catch (NumberFormatException e) {
            id = -1;
        }
        JSONObject record = school == null || keys == null ? null : SchoolStore.record(school, keys[0], keys[1], id);
        if (record == null) {
            sendPage(exchange, 404, "Not found", "There is no such record.", null);
            return;
        }
        boolean open = record.optString("DateEnd", "9999").compareTo(now()) >= 0;
        boolean signable = kind.equals("notice")
                ? !"Y".equals(record.optString("RecordStatus")) && !"S".equals(record.optString("TargetType"))
                        && (open || "Y".equals(record.optString("AllowLateSigning")))
                : kind.equals("survey") && (record.optInt("RecordStatus") == 0 || record.optInt("AllowReSign") == 1)
                        && (open || record.optInt("AllowLateSigning") == 1);
        if ("1".equals(params.get("Sign"))) {
            if (!signable) {
                sendPage(exchange, 403, record.optString("Title"), "This can no longer be signed.", null);
                return;
            }
            if (kind.equals("notice")) {
                record.put("RecordStatus", "Y");
            } else {
                record.put("RecordStatus", 1);
            }
            exchange.getResponseHeaders().set("Location", intranetUrl(school)
                    + (kind.equals("notice") ? "eNotice_sign_eclassApp_complete.php" : "esurvey_sign_eclassApp_complete.php"));
            send(exchange, 302, "text/plain", new byte[0]);
            return;
        }
        String content = record.optString("PageContent", record.optString("Description"));
        sendPage(exchange, 200, record.optString("Title"), content,
                signable ? kind + ".php?ID=" + id + "&Sign=1" : null);
    }

    /** Page kind -> {list key, id key, URL key} of the records it shows, or null. */
    private static String[] pageKind(String kind) {
        switch (kind) {
            case "announcement": return new String[] {"announcements", "AnnouncementID", "ContentURL"};
            case "notice": return new String[] {"notices", "NoticeID", "SignURL"};
            case "survey": return new String[] {"surveys", "SurveyID", "SurveyURL"};
            case "homework": return new String[] {"homework", "HomeworkID", "ViewURL"};
            default: return null;
        }
    }

    private static void sendPage(HttpExchange exchange, int status, String title, String content, String signLink)
            throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(title)).append("</title></head><body><h1>").append(escape(title)).append("</h1><p>")
                .append(escape(content).replace("\n", "<br>")).append("</p>");
        if (signLink != null) {
            html.append("<p><a href=\"").append(escape(signLink)).append("\">")
                    .append(signLink.startsWith("survey") ? "Submit" : "Sign").append("</a></p>");
        }
        html.append("</body></html>");
        send(exchange, status, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- central service ----

    private JSONObject central(JSONObject request) throws JSONException {
        JSONObject seed = store.seed;
        String method = request.optString("RequestMethod");
        JSONObject answer = new JSONObject();
        switch (method) {
            case "getSchoolListVersion":
                return answer.put("MethodResult", seed.getInt("schoolListVersion"));
            case "getSchoolData":
                return answer.put("MethodResult", schoolList());
            case "getSchoolListVersionWithNewSchoolData": {
                int version = seed.getInt("schoolListVersion");
                JSONObject result = new JSONObject();
                result.put("SchoolListVersion", version);
                result.put("NewSchoolData", request.optInt("AppSchoolListVersion", -1) == version
                        ? new JSONArray() : schoolList());
                if (seed.has("latestAppVersion")) result.put("LatestAppVersion", seed.getJSONObject("latestAppVersion"));
                result.put("PrivacyPolicyLastUpdate", seed.getString("privacyPolicyLastUpdate"));
                result.put("TermsOfUseLastUpdate", seed.getString("termsOfUseLastUpdate"));
                return answer.put("MethodResult", result);
            }
            default:
                JSONObject mute = PushRequests.mute(seed, method, request);
                if (mute != null) return mute;
                JSONObject groupMessage = GroupMessageRequests.central(groupMessageSocket, request);
                return groupMessage != null ? groupMessage : error("404", "Unknown RequestMethod " + method);
        }
    }

    private JSONArray schoolList() throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray schools = store.schools();
        for (int i = 0; i < schools.length(); i++) {
            JSONObject school = schools.getJSONObject(i);
            JSONObject row = new JSONObject();
            for (String key : new String[] {"SchoolCode", "NameEn", "NameCh", "SchoolType", "Region"}) {
                row.put(key, school.getString(key));
            }
            row.put("IntranetURL", intranetUrl(school));
            list.put(row);
        }
        return list;
    }

    String intranetUrl(JSONObject school) throws JSONException {
        return baseUrl() + "/" + school.getString("path") + "/";
    }

    // ---- school web service: envelopes ----

    private JSONObject school(JSONObject school, JSONObject body) throws JSONException {
        if (body.has("PublicKey")) {
            return keyExchange(school, body.getString("PublicKey"));
        }
        if (body.has("eClassRequestEncrypted")) {
            byte[] sealed = Base64.getMimeDecoder().decode(body.getString("eClassRequestEncrypted"));
            for (String key : store.aesKeysNewestFirst()) {
                JSONObject request;
                try {
                    request = new JSONObject(new String(aes(Cipher.DECRYPT_MODE, key, sealed), StandardCharsets.UTF_8));
                } catch (Exception wrongKey) {
                    continue;
                }
                byte[] answer = dispatch(school, request.optJSONObject("eClassRequest")).toString().getBytes(StandardCharsets.UTF_8);
                try {
                    return new JSONObject().put("eClassResponseEncrypted",
                            Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key, answer)));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            return error("500", "Cannot decrypt request");
        }
        return dispatch(school, body.optJSONObject("eClassRequest"));
    }

    private JSONObject keyExchange(JSONObject school, String publicKey) throws JSONException {
        if (school.optInt("eClassAppEnabled", 1) == 0) {
            return new JSONObject().put("ReturnResult", "Y").put("Result", new JSONObject().put("eClassAppEnabled", 0));
        }
        byte[] raw = new byte[16];
        random.nextBytes(raw);
        StringBuilder key = new StringBuilder();
        for (byte b : raw) key.append(String.format("%02x", b));
        try {
            PublicKey rsa = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, rsa);
            String sealed = Base64.getEncoder().encodeToString(cipher.doFinal(key.toString().getBytes(StandardCharsets.UTF_8)));
            store.addAesKey(key.toString());
            return new JSONObject().put("EncryptedAESKey", sealed);
        } catch (Exception e) {
            return error("400", "Bad PublicKey");
        }
    }

    /** AES/ECB/PKCS5Padding with SHA-256 of the key string, as AESHandler does. */
    private static byte[] aes(int mode, String key, byte[] data) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(hash, "AES"));
        return cipher.doFinal(data);
    }

    static JSONObject error(String code, String description) throws JSONException {
        JSONObject error = new JSONObject().put("ErrorCode", code).put("ErrorDescription", description);
        return new JSONObject().put("ReturnResult", "N").put("Result", new JSONObject().put("Error", error));
    }

    static JSONObject ok(JSONObject result) throws JSONException {
        return new JSONObject().put("ReturnResult", "Y").put("Result", result);
    }

    // ---- school web service: methods ----

    private JSONObject dispatch(JSONObject school, JSONObject envelope) throws JSONException {
        if (envelope == null) return error("400", "No eClassRequest");
        String method = envelope.optString("RequestMethod");
        Object rawRequest = envelope.opt("Request");
        // GetCurrentServerDateTime sends Request as the text "{}".
        JSONObject request = rawRequest instanceof JSONObject ? (JSONObject) rawRequest
                : rawRequest instanceof String && ((String) rawRequest).startsWith("{")
                ? new JSONObject((String) rawRequest) : new JSONObject();
        switch (method) {
            case "Login":
                return login(school, request, false);
            case "LoginAndGetChildrenListForApp":
                return login(school, request, true);
            case "ForgetPasswordV2":
                return forgetPassword(school, request.optString("LoginID"), request.optString("UserEmail"), true);
            case "ForgetPasswordForDHL":
                return forgetPassword(school, request.optString("LoginID"), null, false);
            case "ApiRequestVersion":
                return ok(new JSONObject().put("ApiVersion", school.optInt("apiVersion", 1)).put("Result", school.optInt("apiVersion", 1)));
            case "GetSSOConfig":
                return ok(school.optJSONObject("ssoConfig") != null ? school.getJSONObject("ssoConfig") : new JSONObject());
            case "GetCurrentServerDateTime":
                return ok(new JSONObject().put("curDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
            default:
                break;
        }
        JSONObject parent = store.sessionParent(school, envelope.optString("SessionID", null));
        if (parent == null) return error("402", "Invalid SessionID");
        switch (method) {
            case "GetSchoolBannerUrl": {
                JSONObject banner = school.optJSONObject("banner");
                JSONObject result = new JSONObject().put("BannerExist", banner != null && banner.has("BannerPath") ? 1 : 0);
                if (banner != null) {
                    for (String key : new String[] {"BannerPath", "BadgePath", "WebsiteURL"}) {
                        if (banner.has(key)) result.put(key, banner.getString(key));
                    }
                }
                return ok(result);
            }
            case "SaveUserDeviceInfo": {
                JSONArray devices = parent.optJSONArray("devices");
                if (devices == null) parent.put("devices", devices = new JSONArray());
                devices.put(request);
                return ok(new JSONObject().put("DeviceID", request.optString("DeviceID")));
            }
            case "ValidateDeviceAuthCode": {
                String code = parent.optString("authCode");
                if (request.optInt("TargetUserID") != parent.getInt("UserID")) {
                    return error("400", "Invalid TargetUserID");
                }
                boolean valid = !code.isEmpty() && code.equals(request.optString("AuthCode"));
                if (valid) parent.put("authorizedDevice", request.optString("DeviceID"));
                return ok(new JSONObject().put("ApplySuccess", valid ? "Y" : "N"));
            }
            case "DeleteAccountForApp": {
                JSONArray devices = parent.optJSONArray("devices");
                for (int i = devices == null ? -1 : devices.length() - 1; i >= 0; i--) {
                    if (devices.getJSONObject(i).optString("DeviceID").equals(request.optString("DeviceID"))) devices.remove(i);
                }
                store.closeSession(envelope.optString("SessionID"));
                return ok(new JSONObject().put("DeleteSuccess", "1"));
            }
            case "UserChangePassword": {
                String old = request.optString("OldPassword");
                String neu = request.optString("NewPassword");
                String outcome = !old.equals(parent.getString("Password")) ? "InvalidPassword"
                        : neu.equals(old) ? "NewPasswordSameAsOld" : "UpdateSuccess";
                if (outcome.equals("UpdateSuccess")) parent.put("Password", neu);
                return ok(new JSONObject().put("UpdateSuccess", outcome));
            }
            case "UpdateUserEmail": {
                String email = request.optString("UserEmail").trim();
                if (request.optInt("CurrentUserID") != parent.getInt("UserID") || email.isEmpty()) {
                    return error("400", "Invalid CurrentUserID or UserEmail");
                }
                parent.put("UserEmail", email);
                return ok(new JSONObject().put("UserEmail", email));
            }
            case "GetMultipleRequestResult":
                return multiple(school, request);
            case "GetNoticeUrlForApp": {
                String module = request.optString("FromModule");
                String[] keys = pageKind(module.equals("SchoolNews") ? "announcement" : module.equals("eSurvey") ? "survey" : "notice");
                JSONObject holder = holder(parent, request.optInt("TargetUserID"));
                JSONObject record = holder == null ? null
                        : SchoolStore.find(holder.optJSONArray(keys[0]), keys[1], request.optInt("IntranetNoticeID"));
                if (record == null) return error("400", "No such record");
                return ok(new JSONObject().put("signUrl", absolute(school, record.getString(keys[2]))));
            }
            case "setNoticeStarred": {
                JSONObject child = SchoolStore.child(parent, request.optInt("StudentID"));
                JSONObject notice = child == null ? null
                        : SchoolStore.find(child.optJSONArray("notices"), "NoticeID", request.optInt("NoticeID"));
                if (notice == null) return error("400", "No such notice");
                notice.put("IsStarred", request.optInt("IsStarred") == 1 ? 1 : 0);
                return ok(new JSONObject().put("isStarred", notice.getInt("IsStarred")));
            }
            case "GetSchoolEventForApp": {
                if (SchoolStore.child(parent, request.optInt("TargetUserID")) == null) {
                    return error("400", "Student " + request.optInt("TargetUserID") + " is not a child of this parent");
                }
                String from = request.optString("StartDate");
                String to = request.optString("EndDate");
                return ok(new JSONObject().put("Event", dated(school.optJSONArray("events"), from, to))
                        .put("CycleDay", dated(school.optJSONArray("cycleDays"), from, to)));
            }
            default:
                for (Part part : PARTS) {
                    JSONObject answer = part.answer(this, school, parent, method, request);
                    if (answer != null) return answer;
                }
                return childData(school, parent, method, request);
        }
    }

    /** The requests of one part of the app, answered in that part's own file beside this one. */
    interface Part {
        /** The answer to a request of a logged-in parent, or null when the method is not this part's. */
        JSONObject answer(SchoolServer server, JSONObject school, JSONObject parent, String method, JSONObject request)
                throws JSONException;
    }

    // One line a part hands its requests on, each under its own heading.
    private static final Part[] PARTS = {
        // push messages
        new PushRequests(),

        // attendance, apply leave, body temperature, RensaTec
        new AttendanceRequests(),

        // ePayment and the payment gateways
        new PaymentRequests(),

        // group messages
        new GroupMessageRequests(),

        // digital channels
        new DigitalChannelRequests(),

        // school bus
        new SchoolBusRequests(),

        // reprint card, ValriVo, RalroVio
        new ReprintRequests(),

        // ePOS payments
        new EposRequests(),

        // eLibrary Plus
        new ELibRequests(),

        // e-book reader

    };

    private JSONObject login(JSONObject school, JSONObject request, boolean withChildren) throws JSONException {
        if (school.optInt("eClassAppEnabled", 1) == 0) return error("403", "Invalid license");
        JSONObject parent = SchoolStore.parentByLogin(school, request.optString("UserName"));
        if (parent == null || !parent.getString("Password").equals(request.optString("Password"))) {
            return error("401", "Invalid login ID or password");
        }
        if (parent.optBoolean("blacklisted")) return error("410", "Account blacklisted");
        JSONObject loginResult = new JSONObject();
        loginResult.put("UserLogin", parent.getString("UserLogin"));
        loginResult.put("UserType", "P");
        loginResult.put("SessionID", store.openSession(school, parent));
        loginResult.put("EnglishName", parent.getString("EnglishName"));
        loginResult.put("ChineseName", parent.getString("ChineseName"));
        loginResult.put("UserEmail", parent.optString("UserEmail"));
        loginResult.put("UserID", parent.getInt("UserID"));
        loginResult.put("eBookCentralSiteSecretKey", parent.optString("eBookCentralSiteSecretKey"));
        JSONObject result = new JSONObject().put("LoginResult", loginResult);
        JSONArray schoolFlags = flags(school.optJSONObject("schoolCustFlags"));
        // The school's URL flags (schoolUrls: flag key -> page, e.g. PaymentGatewayPath) go out on the IntranetURL.
        JSONObject schoolUrls = school.optJSONObject("schoolUrls");
        for (Iterator<String> it = schoolUrls == null ? null : schoolUrls.keys(); it != null && it.hasNext(); ) {
            String key = it.next();
            schoolFlags.put(new JSONObject().put("key", key).put("value", absolute(school, schoolUrls.getString(key))));
        }
        result.put("schoolCustFlagAry", schoolFlags);
        JSONArray userFlags = flags(parent.optJSONObject("userCustFlags"));
        // The parent's module pages (moduleUrls: flag key -> page) go out as user flags on the IntranetURL.
        JSONObject moduleUrls = parent.optJSONObject("moduleUrls");
        for (Iterator<String> it = moduleUrls == null ? null : moduleUrls.keys(); it != null && it.hasNext(); ) {
            String key = it.next();
            userFlags.put(new JSONObject().put("key", key).put("value", absolute(school, moduleUrls.getString(key))));
        }
        result.put("userCustFlagAry", userFlags);
        String code = parent.optString("authCode");
        result.put("AuthCodeValid", !code.isEmpty() && code.equals(request.optString("AuthCode")) ? 1 : 0);
        if (withChildren) {
            JSONArray students = new JSONArray();
            JSONArray children = parent.getJSONArray("children");
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = children.getJSONObject(i);
                JSONObject student = new JSONObject();
                for (String key : new String[] {"IntranetUserID", "ChineseName", "EnglishName", "ClassNumber",
                        "ClassNameEn", "ClassNameCh", "OfficalPhotoPath", "WebSAMSRegNo", "ClassAttendanceType"}) {
                    if (child.has(key)) student.put(key, child.get(key));
                }
                JSONObject rights = new JSONObject();
                JSONObject modules = child.optJSONObject("modules");
                for (Iterator<String> it = modules == null ? null : modules.keys(); it != null && it.hasNext(); ) {
                    String module = it.next();
                    rights.put(module, new JSONObject().put("RecordStatus", modules.getInt(module)));
                }
                student.put("ModuleAccessRight", rights);
                students.put(student);
            }
            result.put("GetChildrenListForAppResult", new JSONObject().put("Student", students));
        }
        return ok(result);
    }

    private static JSONArray flags(JSONObject held) throws JSONException {
        JSONArray flags = new JSONArray();
        for (Iterator<String> it = held == null ? null : held.keys(); it != null && it.hasNext(); ) {
            String key = it.next();
            flags.put(new JSONObject().put("key", key).put("value", held.getString(key)));
        }
        return flags;
    }

    /** email null: send to the address on record. Records each sent request on the account. */
    private JSONObject forgetPassword(JSONObject school, String login, String email, boolean checkEmail) throws JSONException {
        JSONObject parent = SchoolStore.parentByLogin(school, login);
        String onRecord = parent == null ? "" : parent.optString("UserEmail");
        int outcome;
        if (parent == null || (checkEmail && !onRecord.equalsIgnoreCase(email))) {
            outcome = 0;
        } else if (onRecord.isEmpty()) {
            outcome = 2;
        } else {
            outcome = 1;
            parent.put("passwordResetRequested", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        JSONObject result = new JSONObject().put("SendEmailSuccess", outcome);
        if (outcome == 1) result.put("EmailDomain", onRecord.substring(onRecord.indexOf('@') + 1));
        return ok(result);
    }

    private JSONObject multiple(JSONObject school, JSONObject request) throws JSONException {
        Object raw = request.opt("JsonRequestString");
        JSONObject bundle = raw instanceof JSONObject ? (JSONObject) raw
                : raw instanceof String ? new JSONObject((String) raw) : null;
        if (bundle == null) return error("400", "No JsonRequestString");
        JSONObject result = new JSONObject();
        for (Iterator<String> it = bundle.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONObject part = bundle.optJSONObject(name);
            if (part == null) continue;
            JSONObject answer = dispatch(school, part.has("eClassRequest") ? part.optJSONObject("eClassRequest") : part);
            if ("Y".equals(answer.optString("ReturnResult"))) result.put(name, answer.getJSONObject("Result"));
        }
        return ok(result);
    }

    /** Per-child module data, from what the child's record holds. */
    private JSONObject childData(JSONObject school, JSONObject parent, String method, JSONObject request) throws JSONException {
        String listKey;
        String answerKey;
        switch (method) {
            case "GetNoticeListForApp": listKey = "notices"; answerKey = "Notice"; break;
            case "GetAnnouncementListForApp": listKey = "announcements"; answerKey = "Announcement"; break;
            case "GetUserCommentForApp": listKey = "comments"; answerKey = "CommentMessages"; break;
            case "GetHomeworkListForApp": listKey = "homework"; answerKey = "Homework"; break;
            case "GetHomeworkImageForApp": listKey = "homeworkImages"; answerKey = "ClassHwImagePath"; break;
            case "GetValriVoForApp": listKey = "valriVo"; answerKey = "ValriVo"; break;
            case "GetSurveyListForApp": listKey = "surveys"; answerKey = "eSurvey"; break;
            case "GetStudentAttendanceInfo": listKey = "attendance"; answerKey = null; break;
            case "GetPaymentDataForApp": listKey = "payment"; answerKey = null; break;
            default: return error("404", "Unknown RequestMethod " + method);
        }
        int id = request.has("TargetUserID") ? request.optInt("TargetUserID") : request.optInt("IntranetUserID");
        // Surveys are asked with the parent as TargetUserID.
        JSONObject child = holder(parent, id);
        if (child == null) return error("400", "Student " + id + " is not a child of this parent");
        if (answerKey == null) {
            JSONObject held = child.optJSONObject(listKey);
            return held == null ? error("400", "No " + listKey + " record") : ok(held);
        }
        JSONArray held = child.optJSONArray(listKey);
        JSONArray rows = new JSONArray();
        String group = request.optString("TargetGroup", null);
        for (int i = 0; held != null && i < held.length(); i++) {
            JSONObject row = held.getJSONObject(i);
            if (group == null || group.equals(row.optString("TargetGroup"))) rows.put(listRow(school, row));
        }
        return ok(new JSONObject().put(answerKey, rows));
    }

    /**
     * The checks a school's server makes on a part's request beyond the session (checked before the
     * parts are asked): the field user names the logged-in parent, as the parent holds it under
     * parentKey, and each required field is given. The refusal (400), or null when it passes.
     */
    static JSONObject refusal(JSONObject parent, JSONObject request, String user, String parentKey, String... required)
            throws JSONException {
        if (!parent.get(parentKey).toString().equalsIgnoreCase(request.optString(user))) return error("400", "Invalid " + user);
        for (String field : required) {
            if (request.optString(field).trim().isEmpty()) return error("400", field + " is required");
        }
        return null;
    }

    /** The parent itself for its UserID, else its child of that IntranetUserID, or null. */
    static JSONObject holder(JSONObject parent, int id) throws JSONException {
        return id == parent.getInt("UserID") ? parent : SchoolStore.child(parent, id);
    }

    /** A held record as a list sends it: no PageContent, relative URLs on the IntranetURL. */
    JSONObject listRow(JSONObject school, JSONObject held) throws JSONException {
        JSONObject row = new JSONObject(held.toString());
        row.remove("PageContent");
        for (String key : new String[] {"ContentURL", "SignURL", "SurveyURL", "ViewURL", "url"}) {
            if (row.has(key)) row.put(key, absolute(school, row.getString(key)));
        }
        return row;
    }

    String absolute(JSONObject school, String url) throws JSONException {
        return url.isEmpty() || url.contains("://") ? url : intranetUrl(school) + url;
    }

    /** The records whose Date (yyyy-MM-dd...) falls from day from to day to. */
    private static JSONArray dated(JSONArray held, String from, String to) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = 0; held != null && i < held.length(); i++) {
            String day = held.getJSONObject(i).getString("Date").substring(0, 10);
            if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) rows.put(held.getJSONObject(i));
        }
        return rows;
    }
}
