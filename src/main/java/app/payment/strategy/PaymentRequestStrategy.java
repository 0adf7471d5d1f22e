package app.payment.strategy;

import app.media.TaskHelper;

import app.util2.CommonUtils;

import app.payment.PaymentContext;

import app.logging.ErrorLogger;

import android.content.Context;
import android.os.Process;
import android.util.Base64;

import app.text.TextUtilsKt;

import com.google.android.gms.internal.measurement.s0_2;

import app.global.AppGlobals;

import app.tasks.TaskHolderProvider.TaskHolder;

import app.tasks.TaskHolderProvider;

import app.defaults.Defaults;
import app.defaults.DefaultsConfig;

import app.device.RequestFactory;

import app.http.RequestExecutor;

import app.http.HttpResponse;

import app.crypto.SecureRandomHolder;

import app.target.TargetApp;

import app.config.GlobalConfig;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request builder for several payment and log calls; kind picks which call, and any hook without a
 * case for that kind falls back to RequestFactory.
 */
public final class PaymentRequestStrategy extends RequestFactory {
    public final int kind;

    public PaymentRequestStrategy(int kind) {
        super();
        this.kind = kind;
    }

    /**
     * Only kind 1 reports its own version; every other kind keeps the parent's.
     */
    @Override
    public String getVersion() {
        switch (kind) {
            case 1:
                return "5.0.0";
            default:
                return super.getVersion();
        }
    }

    /**
     * Kinds 2 and 6 add fields to the parent's JSON body; kinds 3 and 4 send the body exactly as
     * given, with no parent fields added.
     */
    @Override
    public String appendBodyFields(PaymentContext request, String body, JSONObject logBizContent) {
        switch (kind) {
            case 2: {
                String body2 = super.appendBodyFields(request, body, logBizContent);
                // Any failure here, such as a body that is not JSON, is recorded and the parent's
                // body goes out unchanged, so the request is still sent.
                try {
                    DefaultsConfig config = Defaults.config;
                    ErrorLogger.info("LocalWebPayManager", "getLocalConfigVersion=" + (String) config.localConfigVersion);
                    String localConfigVersion = (String) config.localConfigVersion;
                    TextUtilsKt.recordEvent(request, "biz", "localConfigVersion", localConfigVersion);
                    JSONObject jsonObject = new JSONObject(body2);
                    jsonObject.put("h5_local", "true");
                    jsonObject.put("h5_local_version", localConfigVersion);
                    jsonObject.put("route_pay_from", "h5");
                    jsonObject.put("init_from", "SDKLite");
                    jsonObject.put("cc", "y");
                    return jsonObject.toString();
                } catch (Throwable t) {
                    TextUtilsKt.recordException(request, "biz", "buildBody", t);
                    ErrorLogger.error(t);
                }
                return body2;
            }
            // If request.context is null, the call throws inside the try and the plain parent body
            // is returned.
            case 6: {
                String body3 = super.appendBodyFields(request, body, logBizContent);
                try {
                    JSONObject jsonObject = new JSONObject(body3);
                    jsonObject.put("trdfrom", "0");
                    jsonObject.put("sourceBundleId", request.context.getPackageName());
                    JSONObject envJson = new JSONObject();
                    envJson.put("invokeFromAppName", request.context.getPackageName());
                    jsonObject.put("env", envJson);
                    return jsonObject.toString();
                } catch (Throwable t) {
                    TextUtilsKt.recordException(request, "biz", "buildBody", t);
                    ErrorLogger.error(t);
                }
                return body3;
            }
            // Kind 3 falls through to kind 4: both return the raw body.
            case 3:
                // mcgw
            case 4:
                // mdap
                return body;
        }
        return super.appendBodyFields(request, body, logBizContent);
    }

    @Override
    public String buildRequestParams(PaymentContext request, HashMap requestHeaderParams, HashMap requestBodyParams) throws JSONException {
        switch (kind) {
            // Everything built here reaches requestBodyParams only through cf, so an exception
            // before the put adds nothing and the parent still builds the request.
            case 1: {
                HashMap<String, String> cf = new HashMap<>();
                try {
                    TaskHolder createResponse = TaskHolderProvider.obtain();
                    JSONObject jsonObject = new JSONObject();
                    // With no request, the app-wide context is used so the device lookups below
                    // still have a context.
                    Context applicationContext = request != null ? request.context : null;
                    if (applicationContext == null) {
                        applicationContext = AppGlobals.getInstance().context.getApplicationContext();
                    }
                    String fu = com.bumptech.glide.c_2.c(request, applicationContext);
                    String oi = com.facebook.imagepipeline.nativecode.b_2.c(request, applicationContext);
                    String ap_q = "";
                    String encodedPayload;
                    if (createResponse != null) {
                        // touches the holder so its random source is initialized
                        SecureRandom random = SecureRandomHolder.random;
                        // Flags 3 combine NO_PADDING and NO_WRAP, so the text is one line with no
                        // trailing '='; it is empty when no holder could be obtained.
                        encodedPayload = Base64.encodeToString((byte[]) createResponse.payload, 3);
                    } else {
                        encodedPayload = "";
                    }
                    jsonObject.put("ap_q", encodedPayload);
                    jsonObject.put("ap_link_token", request != null ? request.linkToken : "");
                    int u_pd;
                    // -200 is sent in place of a uid if the lookup throws.
                    try {
                        u_pd = Process.myUid();
                    } catch (Throwable error) {
                        ErrorLogger.error(error);
                        u_pd = -200;
                    }
                    jsonObject.put("u_pd", String.valueOf(u_pd));

                    // Default used when targetApps is empty or its first entry cannot be read; the
                    // lookup error is dropped on purpose.
                    String packageName = "com.eg.android.AlipayGphone";
                    try {
                        packageName = ((TargetApp) GlobalConfig.targetApps.get(0)).packageName;
                    } catch (Throwable ignored) {
                    }

                    jsonObject.put("u_lk", String.valueOf(com.bumptech.glide.c_2.p(packageName)));
                    // "_" marks a missing request; a request with a null userPi sends "null".
                    jsonObject.put("u_pi", String.valueOf(request != null ? request.userPi : "_"));
                    jsonObject.put("u_fu", fu);
                    jsonObject.put("u_oi", oi);
                    cf.put("ap_req", jsonObject.toString());
                    // This second encoding of the same payload only feeds the "ap_q" event below;
                    // it does not change what is sent.
                    StringBuilder builder = new StringBuilder();
                    if (createResponse != null) {
                        // touches the holder so its random source is initialized
                        SecureRandom random = SecureRandomHolder.random;
                        ap_q = Base64.encodeToString((byte[]) createResponse.payload, 3);
                    }
                    builder.append(ap_q);
                    builder.append("|");
                    builder.append(fu);
                    TextUtilsKt.recordEvent(request, "biz", "ap_q", builder.toString());
                } catch (Exception e) {
                    TextUtilsKt.recordException(request, "biz", "APMEx1", e);
                }
                requestBodyParams.putAll(cf);
                // The log line prints every body parameter, including ap_req.
                ErrorLogger.info("mspl", "cf " + requestBodyParams);

                return super.buildRequestParams(request, requestHeaderParams, requestBodyParams);
            }
        }
        return super.buildRequestParams(request, requestHeaderParams, requestBodyParams);
    }

    @Override
    public s0_2 sendRequest(PaymentContext request, Context context, String url) throws IOException, JSONException {
        switch (kind) {
            // Kind 3 posts to the fixed log endpoint.
            case 3: {
                // mcgw
                return postTo(null, context, url, "https://mcgw.alipay.com/sdklog.do", true);
            }
            // For kind 4 the url argument carries the log text, which is gzipped as UTF-8 before
            // upload.
            case 4: {
                // mdap
                ErrorLogger.info("mspl", "mdap post");
                byte[] compressGzip = CommonUtils.compressGzip(url.getBytes(Charset.forName("UTF-8")));
                HashMap hashMap = new HashMap();
                hashMap.put("utdId", AppGlobals.getInstance().getUtdid());
                hashMap.put("logHeader", "RAW");
                hashMap.put("bizCode", "alipaysdk");
                hashMap.put("productId", "alipaysdk_android");
                hashMap.put("Content-Encoding", "Gzip");
                hashMap.put("productVersion", "15.8.42");
                HttpResponse responsez = RequestExecutor.execute(
                        context,
                        new TaskHelper("https://loggw-exsdk.alipay.com/loggw/logUpload.do", compressGzip, hashMap)
                );
                ErrorLogger.info("mspl", "mdap got " + responsez);
                // A missing response is an error, but a body that cannot be decoded only yields
                // null.
                if (responsez == null) {
                    throw new RuntimeException("Response is null");
                } else {
                    // Only a response that isGzipped reports is decompressed; any other body is
                    // read as plain UTF-8.
                    boolean isSuccess = RequestFactory.isGzipped(responsez);
                    String str;
                    try {
                        byte[] bytes = (byte[]) responsez.data;
                        if (isSuccess) {
                            bytes = CommonUtils.decompressGzip(bytes);
                        }
                        str = new String(bytes, Charset.forName("UTF-8"));
                    } catch (Exception e) {
                        ErrorLogger.error(e);
                        return null;
                    }
                    s0_2 response = new s0_2(11, "", str, false);
                    return response;
                }
            }
        }
        return super.sendRequest(request, context, url);
    }

    @Override
    public String buildLogQuery(PaymentContext request) throws JSONException {
        // Kind 2 builds its log query from empty header and body maps; kind 3 sets a fixed API
        // name and version.
        switch (kind) {
            case 2: {
                return buildRequestParams(request, new HashMap<>(), new HashMap<>());
            }
            case 3: {
                // mcgw
                HashMap<String, String> requestHeaderParams = new HashMap<>();
                requestHeaderParams.put("api_name", "/sdk/log");
                requestHeaderParams.put("api_version", "1.0.0");
                HashMap<String, String> requestBodyParams = new HashMap<>();
                requestBodyParams.put("log_v", "1.0");
                return buildRequestParams(request, requestHeaderParams, requestBodyParams);
            }
        }
        return super.buildLogQuery(request);
    }

    @Override
    public HashMap buildHeaders(boolean compressGzip, String requestBody) {
        switch (kind) {
            case 3: {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("msp-gzip", String.valueOf(compressGzip));
                headers.put("content-type", "application/octet-stream");
                headers.put("des-mode", "CBC");
                return headers;
            }
            case 2: {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("des-mode", "CBC");
                return headers;
            }
            // No headers for kind 4, because sendRequest sets its upload headers, gzip encoding
            // among them, itself.
            case 4: {
                // mdap
                return new HashMap();
            }
        }
        return super.buildHeaders(compressGzip, requestBody);
    }

    @Override
    public final JSONObject getPayloadJson() throws JSONException {
        // Null means no action payload: kinds 3 and 4 send log data rather than an action.
        switch (kind) {
            case 4:
                // mdap
            case 3:
                // mcgw
                return null;
            case 1:
                return buildAction("sdkConfig", "obtain");
            case 0:
            case 2:
            case 5:
                return buildAction("cashier", "main");
        }
        // Any kind not listed above, 6 included, requests the preheat action.
        return buildAction("cashier", "sdkPreheat");
    }
}
