/*
 * Builds and sends this screen's encrypted eClass API requests and routes the replies to listener.
 * The constructor takes the AES key from the application for AppDataHelper and keeps the school,
 * the people and the session ID. Each request method wraps a method name, the session ID and
 * StudentUserID in an eClassRequest envelope. It encrypts that envelope and queues a Volley POST
 * to the school's intranetUrl plus eclassappapi/index.php. The response handlers decrypt the reply
 * with the same apiClient and call listener, so listener must be set before a request is queued.
 * The static helpers ignore the loader they take.
 */
package reprint.card;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import app.compat.PlatformCallbacks;
import app.data.AppDataHelper;
import app.audio.AudioPlayer;
import app.model.AccountInfo;
import app.model.BilingualItem;
import app.model.LocalizedOption;
import app.model.SchoolInfo;
import app.model2.ReportFilesPayload;
import app.model2.ReportSession;
import app.model2.SessionReport;
import app.net.ToolbarHelper;
import app.request.EClassRequestBuilder;

import android.text.TextUtils;
import android.util.Base64;

import com.ralravik.eclass.includes.MyApplication;

import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.message.BasicLineParser;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;


import org.json.JSONException;
import org.json.JSONObject;


import app.util.StringUtils;

import java.io.InputStream;

public final class ReprintCardLoader {
   public Object context;
   /**
    * Holds the AppDataHelper built from the application's AES key; it is cast at each use, for
    * encryption here and for decryption in the handlers.
    */
   public Object apiClient;
   public Object session;
   /**
    * A BilingualItem whose id is sent as StudentUserID.
    */
   public Object user;
   /**
    * The session ID string for the account's appAccountId, sent as SessionID in every request.
    */
   public Object sessionId;
   /**
    * A SchoolInfo whose intranetUrl is joined to eclassappapi/index.php with no separator, so the
    * URL needs its own trailing slash.
    */
   public Object account;
   public Object student;
   /**
    * Must be a Fragment that implements ReprintHistoryListener, because every handler casts it to
    * both.
    */
   public Object listener;
   /** The connection bytes are written to, under lock; controller shows a failed write. */
   public final Object lock = new Object();
   public Object socket;
   public Object controller;
   /** Where work on the connection is posted (the main thread's handler). */
   public Object handler = new android.os.Handler(android.os.Looper.getMainLooper());

   public ReprintCardLoader(MyApplication application, AccountInfo accountInfo, SchoolInfo account, LocalizedOption student, BilingualItem user) {
      this.context = application;
      String aesKey = application.getAesKey();
      this.apiClient = new AppDataHelper(aesKey);
      this.session = new EClassRequestBuilder();
      this.account = account;
      this.student = student;
      this.user = user;
      // The session ID is read once here, so a later session change is not seen by this loader.
      this.sessionId = MyApplication.getSessionId(accountInfo.appAccountId, application);
   }

   public static String generateKey(ReprintCardLoader loader) {
      byte[] bytes = new byte[16];
      for (int i = 0; i < 16; i++) {
         // Math.random() * 256 truncates to 0..255, and the byte cast wraps the top half, so 200
         // becomes -56.
         bytes[i] = (byte) (int) (Math.random() * 256.0);
      }
      // Base64.DEFAULT ends its output with a newline, which trim removes. 16 bytes give 24
      // characters, padding included.
      return Base64.encodeToString(bytes, Base64.DEFAULT).trim();
   }

   public static SSLSocketFactory createSocketFactory(ReprintCardLoader loader) throws KeyManagementException, NoSuchAlgorithmException {
      SSLContext context = SSLContext.getInstance("TLS");
      // Null arguments make the SSLContext use the default key managers, trust managers and random
      // source.
      context.init(null, null, null);
      return context.getSocketFactory();
   }

   // Reads one line ending in '\n', skipping '\r'; returns null when the stream ends first.
   public static String readLine(ReprintCardLoader loader, InputStream input) throws IOException {
      int read = input.read();
      String line = null;
      if (read != -1) {
         StringBuilder builder = new StringBuilder("");
         do {
            if (read == 10) {
               return builder.toString();
            }
            if (read != 13) {
               builder.append((char) read);
            }
            read = input.read();
         } while (read != -1);
      }
      return line;
   }

   public static StatusLine parseStatusLine(ReprintCardLoader loader, String line) {
      // Null and empty input return null. Anything else, for example HTTP/1.1 101 Switching
      // Protocols, is parsed into a version, the code 101 and a reason.
      return TextUtils.isEmpty(line) ? null : BasicLineParser.parseStatusLine(line, new BasicLineParser());
   }

   // Derives the WebSocket accept value: Base64 of SHA-1 over the key joined with the protocol GUID.
   public static String createAcceptKey(ReprintCardLoader loader, String key) {
      try {
         MessageDigest digest = MessageDigest.getInstance("SHA-1");
         digest.update((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes());
         return Base64.encodeToString(digest.digest(), 0).trim();
      } catch (NoSuchAlgorithmException e) {
         throw new RuntimeException(e);
      }
   }

   public SessionReport build() {
      String missing;
      if ((String)this.sessionId == null) {
         missing = " sdkVersion";
      } else {
         missing = "";
      }

      if ((String)this.session == null) {
         missing = missing.concat(" gmpAppId");
      }

      if ((Integer)this.apiClient == null) {
         missing = StringUtils.concat(missing, " platform");
      }

      if ((String)this.context == null) {
         missing = StringUtils.concat(missing, " installationUuid");
      }

      if ((String)this.account == null) {
         missing = StringUtils.concat(missing, " buildVersion");
      }

      if ((String)this.student == null) {
         missing = StringUtils.concat(missing, " displayVersion");
      }

      if (!missing.isEmpty()) {
         throw new IllegalStateException("Missing required properties:".concat(missing));
      }
      return new SessionReport((String)this.sessionId, (String)this.session, (Integer)this.apiClient, (String)this.context, (String)this.account, (String)this.student, (ReportSession)this.user, (ReportFilesPayload)this.listener);
   }

   /**
    * Fetches the current records for the user's id. Both callbacks are type-0
    * RecordResponseHandler instances, so a non-Y reply gives no callback and a network error gives
    * onRequestFailure.
    */
   public void requestCardRecord() {
      int studentUserId = ((BilingualItem)this.user).id;
      String currentSessionId = (String)this.sessionId;
      JSONObject request = ToolbarHelper.createRequestJson((EClassRequestBuilder)this.session);
      JSONObject eClassRequest = new JSONObject();
      JSONObject requestBody = new JSONObject();

      try {
         eClassRequest.put("RequestMethod", "GetReprintCardRecord");
         eClassRequest.put("RequestID", "RequestID");
         eClassRequest.put("SessionID", currentSessionId);
         requestBody.put("StudentUserID", studentUserId);
         eClassRequest.put("Request", requestBody);
         request.put("eClassRequest", eClassRequest);
      } catch (JSONException e) {
         e.printStackTrace();
      }

      request.toString();
      JSONObject encrypted = ((AppDataHelper)this.apiClient).encryptRequest(request.toString());
      JsonObjectRequest jsonRequest = new JsonObjectRequest(new StringBuilder().append(((SchoolInfo)this.account).intranetUrl).append("eclassappapi/index.php").toString(), encrypted, new RecordResponseHandler(this, 0), new RecordResponseHandler(this, 0));
      // The timeout is 20000 ms with one retry and a multiplier of 1.0. The retry waits up to
      // 20000 + 20000 × 1.0 = 40000 ms, so a dead server takes about 60 s to fail.
      jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
      // The Volley queue comes from the AudioPlayer singleton for this application.
      AudioPlayer.getInstance((MyApplication)this.context).addToRequestQueue(jsonRequest);
   }

   /**
    * Sends the same envelope with GetReprintCardRecordHistory. Success goes to
    * HistoryResponseHandler with type 2, which reports only a "Y" reply. Errors go to
    * PlatformCallbacks with code 14, not to listener.
    */
   public void requestCardHistory() {
      int studentUserId = ((BilingualItem)this.user).id;
      String currentSessionId = (String)this.sessionId;
      JSONObject request = ToolbarHelper.createRequestJson((EClassRequestBuilder)this.session);
      JSONObject eClassRequest = new JSONObject();
      JSONObject requestBody = new JSONObject();

      try {
         eClassRequest.put("RequestMethod", "GetReprintCardRecordHistory");
         eClassRequest.put("RequestID", "RequestID");
         eClassRequest.put("SessionID", currentSessionId);
         requestBody.put("StudentUserID", studentUserId);
         eClassRequest.put("Request", requestBody);
         request.put("eClassRequest", eClassRequest);
      } catch (JSONException e) {
         e.printStackTrace();
      }

      request.toString();
      JSONObject encrypted = ((AppDataHelper)this.apiClient).encryptRequest(request.toString());
      JsonObjectRequest jsonRequest = new JsonObjectRequest(new StringBuilder().append(((SchoolInfo)this.account).intranetUrl).append("eclassappapi/index.php").toString(), encrypted, new HistoryResponseHandler(this, 2), new PlatformCallbacks(14));
      jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
      AudioPlayer.getInstance((MyApplication)this.context).addToRequestQueue(jsonRequest);
   }

   /**
    * Every field except lock and handler stays null, and the request methods need user, session,
    * apiClient, account and context.
    */
   public ReprintCardLoader() {
   }
}
