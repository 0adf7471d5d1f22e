// Stand-in for the school's servers: the eSchoolBus requests, answered from and kept in the
// child's records in the seed (busRides, busLeaves, babysitters). Each request names the child
// by UserID (its IntranetUserID), who must be a child of the logged-in parent.
// | RequestMethod                 | Request                         | Result                         |
// | getRidingRecordList           | UserID, date (yyyy-MM)          | [ riding records of the month ]|
// | getRidingLeaveList            | UserID                          | [ {busApplyLeaveID, date,      |
// |                               |                                 |    shift, reason} ]            |
// | submitRidingApplyLeaveRecord  | UserID, ParentID, Date          | {BusApplyLeaveID}; a new leave,|
// |                               |  (yyyy-MM-dd), Shift (0 both,   |  or the held one of that id    |
// |                               |  1 to school, 2 leaving school),|  changed                       |
// |                               |  Reason, BusApplyLeaveID        |                                |
// | deleteRidingApplyLeaveRecord  | UserID, BusApplyLeaveID         | {BusApplyLeaveID}; removed     |
// | getBabysitterList             | UserID                          | [ {babySitterID, nameCh,       |
// |                               |                                 |    nameEn, duty, tel, busStatus}]|
// Error 400: not a child of this parent, a missing or malformed field, no such leave.
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SchoolBusRequests implements SchoolServer.Part {

    @Override
    public JSONObject answer(SchoolServer server, JSONObject school, JSONObject parent, String method, JSONObject request)
            throws JSONException {
        switch (method) {
            case "getRidingRecordList": case "getRidingLeaveList": case "submitRidingApplyLeaveRecord":
            case "deleteRidingApplyLeaveRecord": case "getBabysitterList":
                break;
            default:
                return null;
        }
        JSONObject child = SchoolStore.child(parent, request.optInt("UserID"));
        if (child == null) return SchoolServer.error("400", "Student " + request.optInt("UserID") + " is not a child of this parent");
        if (!child.has("busLeaves")) child.put("busLeaves", new JSONArray());
        JSONArray leaves = child.getJSONArray("busLeaves");
        switch (method) {
            case "getRidingRecordList": {
                String month = request.optString("date");
                if (!month.matches("\\d{4}-\\d{2}")) return SchoolServer.error("400", "date must be yyyy-MM");
                JSONArray held = child.optJSONArray("busRides");
                JSONArray rows = new JSONArray();
                for (int i = 0; held != null && i < held.length(); i++) {
                    if (held.getJSONObject(i).getString("Date").startsWith(month + "-")) rows.put(held.getJSONObject(i));
                }
                return new JSONObject().put("ReturnResult", "Y").put("Result", rows);
            }
            case "getRidingLeaveList":
                return new JSONObject().put("ReturnResult", "Y").put("Result", leaves);
            case "getBabysitterList": {
                JSONArray held = child.optJSONArray("babysitters");
                return new JSONObject().put("ReturnResult", "Y").put("Result", held == null ? new JSONArray() : held);
            }
            case "deleteRidingApplyLeaveRecord": {
                int id = request.optInt("BusApplyLeaveID");
                for (int i = 0; i < leaves.length(); i++) {
                    if (leaves.getJSONObject(i).getInt("busApplyLeaveID") == id) {
                        leaves.remove(i);
                        return SchoolServer.ok(new JSONObject().put("BusApplyLeaveID", id));
                    }
                }
                return SchoolServer.error("400", "No such leave " + id);
            }
            default: {
                String date = request.optString("Date");
                String reason = request.optString("Reason").trim();
                int shift = request.optInt("Shift", -1);
                JSONObject refusal = SchoolServer.refusal(parent, request, "ParentID", "UserID", "Date", "Shift", "Reason");
                if (refusal != null) return refusal;
                if (!validDate(date) || shift < 0 || shift > 2) return SchoolServer.error("400", "Date must be yyyy-MM-dd, Shift 0 to 2");
                int id = request.optInt("BusApplyLeaveID", -1);
                JSONObject leave = id > 0 ? SchoolStore.find(leaves, "busApplyLeaveID", id) : null;
                if (id > 0 && leave == null) return SchoolServer.error("400", "No such leave " + id);
                if (leave == null) {
                    id = 1;
                    for (int i = 0; i < leaves.length(); i++) id = Math.max(id, leaves.getJSONObject(i).getInt("busApplyLeaveID") + 1);
                    leave = new JSONObject().put("busApplyLeaveID", id);
                    leaves.put(leave);
                }
                leave.put("date", date).put("shift", shift).put("reason", reason);
                return SchoolServer.ok(new JSONObject().put("BusApplyLeaveID", id));
            }
        }
    }

    private static boolean validDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            return date.length() == 10 && format.parse(date) != null;
        } catch (ParseException e) {
            return false;
        }
    }
}
