package app.version;

import com.ralravik.eclass.includes.versionchecker.VersionChecker;
import com.ralravik.eclass.login.LoginActivity;

import app.holder.LoginResponseCallback;

import org.json.JSONObject;

/**
 * The user's answer to the update prompt; kind picks the screen that asked.
 * Kind 3: the school-list version check of LoginActivity. Updating leaves for the store; "later"
 * goes on with the school list of the answer, as when no update is needed.
 */
public final class VersionCheckCallback implements VersionChecker.VersionUpdateListener {

    public final LoginResponseCallback callback;

    public final int schoolListVersion;

    public final JSONObject result;

    public final int kind;

    public VersionCheckCallback(LoginResponseCallback callback, int schoolListVersion, JSONObject result, int kind) {
        this.callback = callback;
        this.schoolListVersion = schoolListVersion;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onNotUpdate() {
        switch (kind) {
            case 3:
                LoginActivity.updateSchoolData((LoginActivity) callback.values, callback.head, schoolListVersion, result, callback.size);
                break;
            default:
                break;
        }
    }
}
