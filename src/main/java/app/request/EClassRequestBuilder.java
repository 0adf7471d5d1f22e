package app.request;

import app.model.AccountInfo;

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
}
