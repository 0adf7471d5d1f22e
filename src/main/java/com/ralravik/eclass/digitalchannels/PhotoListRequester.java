/*
 * Builds and sends the request that asks the school's server for the Digital Channel photo list of
 * one target user. The body names the target and current user, the school type and the app
 * language. It is encrypted one of two ways, depending on encryptionMode, and posted to the
 * school's intranet API through the shared Volley queue. PhotoListResponseHandler sets
 * encryptionMode and calls requestPhotoList again, so the encoding used depends on what that
 * handler last recorded.
 */
package com.ralravik.eclass.digitalchannels;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import app.callback.MultiCallback;
import app.background.ViewUtils;
import app.data.AppDataHelper;
import app.dispatch3.SwitchDispatcher;
import app.audio.AudioPlayer;
import app.model.AccountInfo;
import app.model.BilingualItem;
import app.model.LocalizedOption;
import app.model.SchoolInfo;
import app.net.ToolbarHelper;
import app.dispatch4.JsonModelParser;
import app.request.EClassRequestBuilder;
import app.core.LocalDataStore;
import app.model2.AppUtils;

import android.util.Base64;

import com.ralravik.eclass.includes.MyApplication;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class PhotoListRequester
{
    public final LocalDataStore dataStore;
	public final LocalizedOption accountInfo;
    public final MyApplication app;
    public final AppDataHelper crypto;
    public final String sessionId;
    public DigitalChannelFragment emptyStateView;
	/**
	 * Starts at -1. Only the value 2 selects the AES-and-split encoding in requestPhotoList; any
	 * other value uses encryptRequest.
	 */
	public int encryptionMode;
    public final JsonModelParser retryPolicy;
    public final SchoolInfo userInfo;
    public final BilingualItem targetUser;
	public PhotoViewFragment photoFragment;
    public final EClassRequestBuilder requestContext;

    public PhotoListRequester(MyApplication app, AccountInfo accountInfo,
                              SchoolInfo schoolInfo, LocalizedOption userInfo, BilingualItem targetUser) {
        this.encryptionMode = -1;
        this.app = app;
        this.crypto = new AppDataHelper(app.getAesKey());
        this.requestContext = new EClassRequestBuilder();
        this.dataStore = new LocalDataStore(this.app);
        this.retryPolicy = new JsonModelParser(12);
        this.userInfo = schoolInfo;
        this.accountInfo = userInfo;
        this.targetUser = targetUser;
        this.sessionId = MyApplication.getSessionId(accountInfo.appAccountId, this.app);
    }

    public final void requestPhotoList() {
        int recipientId = this.targetUser.id;
        int senderId = this.accountInfo.id;
        String sessionId = this.sessionId;
        String schoolType = this.userInfo.schoolType;

        // The request fields are placed inside the base request that ToolbarHelper builds, under
        // the key "eClassRequest".
        JSONObject requestBody = ToolbarHelper.createBaseRequest(this.requestContext);

        try {
            JSONObject innerRequest = new JSONObject();
            innerRequest.put("TargetUserID", recipientId);
            innerRequest.put("CurrentUserID", senderId);
            innerRequest.put("SchoolType", schoolType);
            innerRequest.put("ParLang", AppUtils.getAppLanguage());

            // The session id and the method name "GetDigitalChannelPhotoList" sit beside the inner
            // request, not inside it.
            JSONObject eClassRequest = new JSONObject();
            eClassRequest.put("Request", innerRequest);
            eClassRequest.put("SessionID", sessionId);
            eClassRequest.put("RequestMethod", "GetDigitalChannelPhotoList");

            requestBody.put("eClassRequest", eClassRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject encryptedPayload;

        // Mode 2 encrypts the JSON text with AES in ECB mode and PKCS5 padding, using the key held
        // by the crypto helper. The result is Base64-encoded and then passed through encodeSplit.
        if (this.encryptionMode == 2) {
            String plainText = requestBody.toString();
            SecretKeySpec key = (SecretKeySpec) this.crypto.data;

            encryptedPayload = new JSONObject();

            Cipher cipher = null;
            try {
                cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }

            try {
                cipher.init(Cipher.ENCRYPT_MODE, key);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }

            byte[] cipherData = null;
            try {
                cipherData = cipher.doFinal(plainText.getBytes());
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }

            String encrypted = Base64.encodeToString(cipherData, 0);
            String hash = AppDataHelper.encodeSplit(encrypted);
            boolean hasSudo = AppDataHelper.containsSudo(hash);

            // Append random digits until the encoded payload passes the check.
            if (hasSudo) {
                // When the check flags the encoded text, a marker is appended, followed by one
                // random digit per attempt. After at most 1024 attempts, the last hash is sent
                // whether or not it still fails the check.
                encrypted = encrypted + "{RANDOMSTRING}";
                int attempts = 0;
                while (hasSudo && attempts < 1024) {
                    attempts++;
                    encrypted = String.format("%s%d", encrypted, new Random().nextInt(10));
                    hash = AppDataHelper.encodeSplit(encrypted);
                    hasSudo = AppDataHelper.containsSudo(hash);
                }
            }

            try {
                // The mode-2 payload has a single field, "eClassRequestEncrypted2".
                encryptedPayload.put("eClassRequestEncrypted2", hash);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Every mode other than 2, including the initial -1, goes through the helper's own
            // encryptRequest.
            encryptedPayload = this.crypto.encryptRequest(requestBody.toString());
        }

        String baseUrl = this.userInfo.intranetUrl;
        MultiCallback callback = new MultiCallback(this, 6);
        SwitchDispatcher errorHandler = new SwitchDispatcher(this, 13);

        JsonObjectRequest request = new JsonObjectRequest(
            ViewUtils.appendTwoStrings(new StringBuilder(), baseUrl, "eclassappapi/index.php"),
            encryptedPayload,
            callback,
            errorHandler);

        // In Volley terms this is a 20-second initial timeout, one retry, and a backoff multiplier
        // of 1.0, so the retry also waits 20 seconds.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(20000, 1, 1.0f);
        request.setRetryPolicy(retryPolicy);

        // The request joins the app-wide request queue reached through AudioPlayer.getInstance.
        AudioPlayer.getInstance(this.app).addToRequestQueue(request);
    }
}
