package com.google.android.gms.internal.measurement;

import android.app.Dialog;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralravik.eclass.R;
import com.ralravik.eclass.eschoolbus.ApplyLeaveListFragment;
import com.ralravik.eclass.login.SchoolListActivity;

import java.io.File;
import java.io.IOException;

import app.account.AccountFragment;
import app.background.BackgroundTask;
import app.background.SyncTask;
import app.model.AccountInfo;
import app.model.SchoolInfo;
import app.rensatec.AddRecordDialogFragment;
import app.rensatec.AgreementCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own small callbacks and holders that R8 merged into one class, told apart by the tag.
 * c is the first object given and b the second.
 * <ul>
 * <li>5: error listener of the GetSSOConfig request of SchoolListActivity (c) for the chosen
 * school (b): without an SSO answer the school is taken as it is.</li>
 * <li>10: holder of the push message category picker: c the PushMessageFragment, b the
 * categories (read by ItemClickHandler kind 11).</li>
 * <li>11: an Alipay log-service answer: c its header text, b its body, gzipped whether the body
 * came gzipped.</li>
 * <li>16: listener of the school bus leave list of ApplyLeaveListFragment (c); b collects the
 * returned records for SyncTask kind 10.</li>
 * <li>19: listener of the login sync of one account (b) of AccountFragment (c).</li>
 * <li>28: result of a RensaTec record sent from AddRecordDialogFragment (c), whose dialog (b)
 * closes before the result is shown.</li>
 * <li>30: action mode callback that hands each call on to the wrapped callback (b).</li>
 * <li>31: fetch storage resolver of the app context (c) keeping temporary files in a directory
 * (b).</li>
 * </ul>
 */
public final class s0_2 implements Response.Listener<JSONObject>, Response.ErrorListener, ActionMode.Callback,
        AgreementCallback {

    public final int a;

    public Object b;

    public Object c;

    public boolean gzipped;

    public s0_2(int tag, Object first, Object second) {
        this.a = tag;
        this.c = first;
        this.b = second;
    }

    /** Tag 11: an Alipay answer with its header text, body and gzip flag. */
    public s0_2(int tag, String header, String body, boolean gzipped) {
        this(tag, header, body);
        this.gzipped = gzipped;
    }

    /** Tag 16: the leave list listener; the record array starts empty. */
    public s0_2(ApplyLeaveListFragment fragment) {
        this(16, fragment, new JSONArray());
    }

    /** Tag 31: the storage resolver with its temporary directory. */
    public s0_2(Context context, String tempDir) {
        this(31, context, tempDir);
    }

    @Override
    public void onResponse(JSONObject response) {
        switch (a) {
            case 16: {
                ApplyLeaveListFragment fragment = (ApplyLeaveListFragment) c;
                JSONObject result = fragment.sessionEncoder != null ? fragment.sessionEncoder.decryptResponse(response) : response;
                try {
                    // If parsing fails b keeps its previous array, empty at first, and the list
                    // task still runs.
                    b = result.getJSONArray("Result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                fragment.refreshLayout.setRefreshing(false);
                new SyncTask(10, this, null).execute();
                return;
            }
            case 19: {
                AccountFragment fragment = (AccountFragment) c;
                AccountInfo account = (AccountInfo) b;
                JSONObject result = fragment.jsonParser.decryptResponse(response);
                // Status as the login screen keeps it: 1 logged in, 2 wrong login or password,
                // 3 no usable answer, 4 invalid licence, 7 blacklisted.
                int status;
                try {
                    if (result.getString("ReturnResult").equals("Y")) {
                        status = 1;
                    } else {
                        String errorCode = result.getJSONObject("Result").getJSONObject("Error").getString("ErrorCode");
                        status = errorCode.equals("401") ? 2 : errorCode.equals("403") ? 4 : errorCode.equals("410") ? 7 : 3;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = 3;
                }
                if (status != account.status) {
                    fragment.accountDb.updateAccountStatus(account.appAccountId, status);
                    fragment.loading = true;
                }
                fragment.currentIndex++;
                // Once every account has answered, a changed status rebuilds the list.
                if (fragment.currentIndex == fragment.accountCount && fragment.loading && fragment.isAdded()) {
                    fragment.loading = false;
                    FragmentTransaction ft = fragment.fragmentManager.beginTransaction();
                    ft.replace(R.id.fl_account_fragment_container, new AccountFragment(), null);
                    ft.commit();
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (a) {
            case 5: {
                SchoolListActivity activity = (SchoolListActivity) c;
                activity.progressBar.setVisibility(View.GONE);
                activity.returnSelectedSchool((SchoolInfo) b);
                return;
            }
            case 16: {
                ((ApplyLeaveListFragment) c).refreshLayout.setRefreshing(false);
                return;
            }
            default:
                error.toString();
                return;
        }
    }

    /** Tag 28: the record was stored; the dialog closes and the success result shows. */
    @Override
    public void onSuccess() {
        showRecordResult(true);
    }

    /** Tag 28: the record was not stored. */
    @Override
    public void onFailure() {
        showRecordResult(false);
    }

    private void showRecordResult(boolean success) {
        if (a != 28) {
            return;
        }
        ((Dialog) b).dismiss();
        // The school took the answer: a push's record is marked entered, as the added record's
        // return marks it.
        if (success && ((AddRecordDialogFragment) c).fromPushMessage) {
            new BackgroundTask(c, 19).execute(new Void[0]);
        }
        AddRecordDialogFragment.showResultDialog((AddRecordDialogFragment) c, success);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return ((ActionMode.Callback) b).onCreateActionMode(mode, menu);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return ((ActionMode.Callback) b).onPrepareActionMode(mode, menu);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return ((ActionMode.Callback) b).onActionItemClicked(mode, item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        ((ActionMode.Callback) b).onDestroyActionMode(mode);
    }

    /** Tag 31: the directory temporary download files go to; it is made when missing. */
    public String getDirectoryForFileDownloaderTypeParallel(Object request) {
        File dir = new File((String) b);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Tag 31: makes the file (and its folders). With increment, an existing file is kept and the
     * next free name "name (1).ext", "name (2).ext", ... is made instead.
     */
    public String createFile(String path, boolean increment) {
        File file = new File(path);
        if (increment && file.exists()) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name;
            String ext = dot > 0 ? name.substring(dot) : "";
            int n = 1;
            do {
                file = new File(file.getParentFile(), base + " (" + n + ")" + ext);
                n++;
            } while (file.exists());
        }
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            file.createNewFile();
        } catch (IOException e) {
            throw new RuntimeException("Cannot create file " + file, e);
        }
        return file.getAbsolutePath();
    }

    public boolean fileExists(String path) {
        return new File(path).exists();
    }

    public boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public boolean renameFile(String oldPath, String newPath) {
        return new File(oldPath).renameTo(new File(newPath));
    }
}
