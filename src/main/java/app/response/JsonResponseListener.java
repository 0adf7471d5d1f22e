/*
 * Handles the server's answer to a leave-record load for ApplyLeaveFragment2. It clears the
 * fragment's loading flag and decrypts the JSON through the fragment's appDataHelper. On a "Y"
 * result it rewrites the fragment's lists and its leaveApply settings in place. Only after that
 * does it start BackgroundTask type 0 and SyncTask type 0, each with its own ImageSelectCallback
 * carrying the same fragment and kind. A non-"Y" result or a JSONException ends the list's
 * pull-to-refresh instead.
 */
package app.response;

import com.android.volley.Response;

import app.background.ApplyLeaveFragment2;
import app.background.BackgroundTask;
import app.background.SyncTask;
import app.callback.ImageSelectCallback;
import app.model.DatabaseOpenHelper;
import app.model.LeaveApply;
import app.model.LeaveRecord;
import app.model.ReasonItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to a leave screen's request. Kind 3, the student's leave records
 * (GetStudentTakeLeaveRecords): on "Y" Result.applyLeaveRecords become the fragment's
 * approvedLeaves, and SyncTask type 0 stores them and shows what was stored; Result.applyLeaveSettings
 * and the reasons, delivery methods and leave types are stored by BackgroundTask type 0. Any other
 * answer only ends the refresh.
 */
public class JsonResponseListener implements Response.Listener<JSONObject> {

    /**
     * The screen whose fields this listener writes; every read and write in onResponse goes
     * through it.
     */
    public final ApplyLeaveFragment2 fragment;
    /**
     * Not read here except to hand on to each ImageSelectCallback.
     */
    public final int kind;

    public JsonResponseListener(ApplyLeaveFragment2 fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onResponse(JSONObject response) {
        ApplyLeaveFragment2 f = fragment;
        // The load is over: the next resume or pull may start another.
        f.IPXStarted = false;
        JSONObject result = f.appDataHelper.decryptResponse(response);
        try {
            // getString, getJSONObject and getJSONArray throw JSONException when their key is
            // missing, so a missing ReturnResult, Result or applyLeaveRecords lands in the catch
            // and ends the refresh.
            if (result.getString("ReturnResult").equals("Y")) {
                JSONObject answer = result.getJSONObject("Result");
                JSONArray records = answer.getJSONArray("applyLeaveRecords");
                // Records are built into a fresh list first, so if one lacks RecordID (getInt
                // throws), approvedLeaves still holds its old content.
                ArrayList list = new ArrayList();
                for (int i = 0; i < records.length(); i++) {
                    JSONObject item = records.getJSONObject(i);
                    // Only RecordID is required; the other fields fall back to the opt defaults, 0
                    // or an empty string, with Duration defaulting to 0 and narrowed to float.
                    list.add(new LeaveRecord(f.studentId, item.getInt("RecordID"), item.optString("ApplicationDate"),
                            item.optInt("AttendanceType"), item.optString("StartDate"), item.optString("StartDateType"),
                            item.optString("EndDate"), item.optString("EndDateType"), item.optInt("StartSession"),
                            item.optInt("EndSession"), (float) item.optDouble("Duration", 0), item.optInt("LeaveTypeID"),
                            item.optString("LeaveTypeName"), item.optString("Reason"), item.optString("RejectReason"),
                            item.optInt("ApprovalStatus"), item.optInt("DocumentStatus"), item.optInt("MethodID"),
                            item.optString("Method"), item.optString("RecordModifyTime"), item.optString("RecordModifyUser")));
                }
                // From here the fragment's state is rewritten; a JSONException after this point,
                // such as a missing applyLeaveSettings, leaves the new records in place while the
                // catch still ends the refresh.
                f.approvedLeaves.clear();
                f.approvedLeaves.addAll(list);
                // The settings, reasons, delivery methods and leave types, stored by BackgroundTask 0.
                JSONObject settings = answer.getJSONObject("applyLeaveSettings");
                LeaveApply apply = new LeaveApply();
                apply.appStudentId = f.studentId;
                apply.isRequireDocument = settings.optInt("isRequireDocument");
                apply.documentSubmitWithinDay = settings.optInt("documentSubmitWithinDay");
                apply.documentSubmitRemarks = settings.optString("documentSubmitRemarks");
                apply.isRequirePassword = settings.optInt("requiredPwd");
                apply.hideAddAttachmentButton = settings.optInt("hideAddAttachmentButton");
                apply.enableLeaveType = settings.optInt("enableLeaveType");
                apply.applyLeaveCutOffTimingAm = settings.optString("applyLeaveCutOffTimingAM");
                apply.applyLeaveCutOffTimingPm = settings.optString("applyLeaveCutOffTimingPM");
                apply.daysBeforeApplyLeave = settings.optInt("daysBeforeApplyLeave");
                apply.enableApplyLeaveCutOffTiming = settings.optInt("enableApplyLeaveCutOffTiming");
                apply.hideAmPm = settings.optInt("hideAMPM");
                apply.maxApplyLeaveDay = settings.optInt("maxApplyLeaveDay");
                apply.enableApplyLeaveHomeworkPassSetting = settings.optInt("enableApplyLeaveHomeworkPassSetting");
                apply.enableApplyLeaveReasonSetting = settings.optInt("enableApplyLeaveReasonSetting");
                apply.allowPastDateApplyLeave = settings.optInt("allowPastDateApplyLeave");
                // The whole settings object is swapped, so any key absent from applyLeaveSettings
                // reads as 0 or empty rather than keeping an earlier value.
                f.leaveApply = apply;
                // All three lists are cleared before refilling, so an absent array leaves its list
                // empty rather than stale.
                f.rejectedLeaves.clear();
                f.pendingLeaves.clear();
                f.cancelledLeaves.clear();
                // optJSONArray gives null when the key is missing or is not an array; the loop
                // tests for null, so it simply does not run.
                JSONArray reasons = answer.optJSONArray("applyLeaveReasons");
                for (int i = 0; reasons != null && i < reasons.length(); i++) {
                    JSONObject item = reasons.getJSONObject(i);
                    // Reasons go into rejectedLeaves as ReasonItems read from Method, MethodID and
                    // MethodEng.
                    f.rejectedLeaves.add(new ReasonItem(f.studentId, item.optString("Method"), item.optInt("MethodID"), item.optString("MethodEng")));
                }
                JSONArray methods = answer.optJSONArray("applyLeaveHomeworkDeliverMethods");
                for (int i = 0; methods != null && i < methods.length(); i++) {
                    JSONObject item = methods.getJSONObject(i);
                    // Delivery methods use the same three keys and ReasonItem shape as the
                    // reasons, but land in pendingLeaves.
                    f.pendingLeaves.add(new ReasonItem(f.studentId, item.optString("Method"), item.optInt("MethodID"), item.optString("MethodEng")));
                }
                JSONArray types = answer.optJSONArray("applyLeaveTypes");
                for (int i = 0; types != null && i < types.length(); i++) {
                    JSONObject item = types.getJSONObject(i);
                    // Leave types become DatabaseOpenHelper rows built from studentId, LeaveTypeID
                    // and LeaveTypeName, held in cancelledLeaves.
                    f.cancelledLeaves.add(new DatabaseOpenHelper(f.studentId, item.optInt("LeaveTypeID"), item.optString("LeaveTypeName")));
                }
                // Both tasks start only after every list and leaveApply are set, so whatever they
                // read from the fragment is the new data.
                new BackgroundTask(new ImageSelectCallback(f, kind), 0).execute();
                new SyncTask(0, new ImageSelectCallback(f, kind), null).execute(new String[0]);
                // Returning here skips onRefreshComplete below, which this method reaches only on
                // a non-"Y" result or a JSONException.
                return;
            }
        } catch (JSONException e) {
            // The exception is only printed; control falls through to end the refresh.
            e.printStackTrace();
        }
        f.lvLeaveRecord.onRefreshComplete();
    }
}
