package app.response;

import com.android.volley.Response;

import app.background.ApplyLeaveFragment2;
import app.background.SyncTask;
import app.callback.ImageSelectCallback;
import app.model.LeaveRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to a leave screen's request. Kind 3, the student's leave records
 * (GetStudentTakeLeaveRecords): on "Y" the records of Result become the fragment's approvedLeaves,
 * and SyncTask type 0 stores them and shows what was stored. Any other answer only ends the
 * refresh.
 */
public class JsonResponseListener implements Response.Listener<JSONObject> {

    public final ApplyLeaveFragment2 fragment;
    public final int kind;

    public JsonResponseListener(ApplyLeaveFragment2 fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onResponse(JSONObject response) {
        ApplyLeaveFragment2 f = fragment;
        JSONObject result = f.appDataHelper.decryptResponse(response);
        try {
            if (result.getString("ReturnResult").equals("Y")) {
                JSONArray records = result.getJSONArray("Result");
                ArrayList list = new ArrayList();
                for (int i = 0; i < records.length(); i++) {
                    JSONObject item = records.getJSONObject(i);
                    list.add(new LeaveRecord(f.studentId, item.getInt("RecordID"), item.optString("ApplicationDate"),
                            item.optInt("AttendanceType"), item.optString("StartDate"), item.optString("StartDateType"),
                            item.optString("EndDate"), item.optString("EndDateType"), item.optInt("StartSession"),
                            item.optInt("EndSession"), (float) item.optDouble("Duration", 0), item.optInt("LeaveTypeID"),
                            item.optString("LeaveTypeName"), item.optString("Reason"), item.optString("RejectReason"),
                            item.optInt("ApprovalStatus"), item.optInt("DocumentStatus"), item.optInt("MethodID"),
                            item.optString("Method"), item.optString("RecordModifyTime"), item.optString("RecordModifyUser")));
                }
                f.approvedLeaves.clear();
                f.approvedLeaves.addAll(list);
                new SyncTask(0, new ImageSelectCallback(f, kind), null).execute(new String[0]);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        f.lvLeaveRecord.onRefreshComplete();
    }
}
