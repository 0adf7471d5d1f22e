// Stand-in for the school's servers, part "attendance, apply leave, body temperature, RensaTec":
// the requests of those modules, answered from what the seed child holds and keeping what the app
// sends. Keys on a child: attendanceDays (one row a school day: Date, AMStatus, PMStatus,
// LeaveStatus, AMTimeString, PMTimeString, AMLateMinutes, PMLateMinutes); rensaTecSickLeaves (one
// entry a sick leave, in the shape GetRensaTecSickLeaveList answers it under rows_sick_leave:
// sick_leave {SickLeaveID, eClassLeaveID, LeaveDate, SickDate}, sick_leave_sick [{SickCode, Other}],
// sick_leave_symptom [{SymptomCode, Other}]); CheckRensaTecSickLeaveExist (StudentID, LeaveDate)
// answers IsExist 1 when one of the child's sick leaves has that leave date, else 0.
// | RequestMethod              | Request                          | Result                          |
// | GetAttendanceDetailsForApp | TargetUserID, Year, Month (1-12),| {year: {month: {LateCount,      |
// |                            |  NumberOfMonthRequired           |  OutingCount, EarlyLeaveCount,  |
// |                            |                                  |  AbsentCount, PresentCount,     |
// |                            |                                  |  MonthlyAttendance [ ]}}} for   |
// |                            |                                  |  that month and the ones before |
// Status codes: 0 on time, 1 absent, 2 late, 3 outing; LeaveStatus 1/2 early leave in the AM/PM.
// Late, outing and early-leave counts are sessions; AbsentCount is days (a session 0.5);
// PresentCount the days not absent all day.
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AttendanceRequests implements SchoolServer.Part {

    @Override
    public JSONObject answer(SchoolServer server, JSONObject school, JSONObject parent, String method, JSONObject request)
            throws JSONException {
        switch (method) {
            case "GetAttendanceDetailsForApp":
                return attendance(parent, request);
            case "GetStudentTakeLeaveRecords":
                return leaveRecords(parent, request);
            case "SubmitApplyLeaveRecord":
                return submitLeave(parent, request);
            case "GetLeaveRecordImages": {
                JSONObject record = childRecord(parent, "leaveRecords", "RecordID", request.optInt("RecordID"));
                if (record == null) return SchoolServer.error("400", "No such leave record");
                return images(record, "FileID");
            }
            case "CancelLeaveRecord": {
                JSONObject record = childRecord(parent, "leaveRecords", "RecordID", request.optInt("RecordID"));
                if (record == null || record.optInt("ApprovalStatus") != 0) {
                    return SchoolServer.error("400", "No pending leave record " + request.optInt("RecordID"));
                }
                record.put("ApprovalStatus", 3);
                return SchoolServer.ok(new JSONObject().put("RecordID", record.getInt("RecordID")));
            }
            case "GetSchoolDayCount": {
                Calendar from = day(request.optString("StartDate"));
                Calendar to = day(request.optString("EndDate"));
                if (from == null || to == null) return SchoolServer.error("400", "Invalid StartDate or EndDate");
                int count = 0;
                for (; !from.after(to); from.add(Calendar.DAY_OF_MONTH, 1)) {
                    int weekday = from.get(Calendar.DAY_OF_WEEK);
                    if (weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY) count++;
                }
                return SchoolServer.ok(new JSONObject().put("Result", String.valueOf(count)));
            }
            case "GetSessionNumberForDate": {
                if (day(request.optString("TargetDate")) == null) return SchoolServer.error("400", "Invalid TargetDate");
                JSONArray sessions = school.optJSONArray("leaveSessions");
                return SchoolServer.ok(new JSONObject().put("Result", sessions == null ? new JSONArray() : sessions));
            }
            case "GetBodyTemperatureRecords": {
                JSONObject child = SchoolStore.child(parent, request.optInt("StudentID"));
                if (child == null) return SchoolServer.error("400", "Student is not a child of this parent");
                JSONArray held = child.optJSONArray("temperatureRecords");
                JSONArray rows = new JSONArray();
                for (int i = 0; held != null && i < held.length(); i++) {
                    JSONObject row = new JSONObject(held.getJSONObject(i).toString());
                    row.remove("Images");
                    rows.put(row);
                }
                return SchoolServer.ok(new JSONObject().put("Result", rows));
            }
            case "SubmitBodyTemperatureRecord":
            case "SubmitHealthCodeRecord":
            case "SubmitRapidAntigenTestRecord":
                return submitHealth(parent, method, request);
            case "GetHealthCodeRecordImages": {
                JSONObject record = childRecord(parent, "temperatureRecords", "HealthCodeRecordID", request.optInt("RecordID"));
                if (record == null || request.optInt("RecordID") <= 0) return SchoolServer.error("400", "No such health code record");
                return images(record, "RecordID");
            }
            case "GetRensaTecSickLeaveList": {
                JSONObject child = SchoolStore.child(parent, request.optInt("StudentID"));
                if (child == null) return SchoolServer.error("400", "Student is not a child of this parent");
                JSONArray held = child.optJSONArray("rensaTecSickLeaves");
                JSONObject rows = new JSONObject();
                for (int i = 0; held != null && i < held.length(); i++) {
                    rows.put(String.valueOf(held.getJSONObject(i).getJSONObject("sick_leave").getInt("SickLeaveID")), held.getJSONObject(i));
                }
                return SchoolServer.ok(new JSONObject().put("rows_sick_leave", rows));
            }
            case "NewRensaTecSickLeave":
                return newSickLeave(parent, request);
            case "CheckRensaTecSickLeaveExist": {
                JSONObject child = SchoolStore.child(parent, request.optInt("StudentID"));
                if (child == null) return SchoolServer.error("400", "Student is not a child of this parent");
                Calendar leaveDate = day(request.optString("LeaveDate").split(" ")[0]);
                if (leaveDate == null) return SchoolServer.error("400", "Invalid LeaveDate");
                JSONArray held = child.optJSONArray("rensaTecSickLeaves");
                int exists = 0;
                for (int i = 0; held != null && i < held.length(); i++) {
                    String date = held.getJSONObject(i).getJSONObject("sick_leave").getString("LeaveDate");
                    if (leaveDate.equals(day(date.split(" ")[0]))) exists = 1;
                }
                return SchoolServer.ok(new JSONObject().put("IsExist", exists));
            }
            default:
                return null;
        }
    }

    /**
     * A record of the day: the body temperature (a number from 30 to 45, or none: the time alone),
     * or the health code or rapid test with its photos, kept on the child's record of that date
     * (made when there is none) while it can be edited. Result.Result true and the RecordID.
     */
    private static JSONObject submitHealth(JSONObject parent, String method, JSONObject request) throws JSONException {
        JSONObject refused = SchoolServer.refusal(parent, request, "ParentUserID", "UserID", "RecordDate", "RecordTime");
        if (refused != null) return refused;
        JSONObject child = SchoolStore.child(parent, request.optInt("StudentID"));
        if (child == null) return SchoolServer.error("400", "Student is not a child of this parent");
        String date = request.optString("RecordDate");
        if (day(date) == null) return SchoolServer.error("400", "Invalid RecordDate");
        // The rapid test is followed by a temperature record without a temperature: the time alone.
        boolean temperature = method.equals("SubmitBodyTemperatureRecord") && !request.optString("Temperature").isEmpty();
        double value;
        try {
            value = temperature ? Double.parseDouble(request.optString("Temperature")) : 0;
        } catch (NumberFormatException e) {
            value = -1;
        }
        if (temperature && (value < 30 || value > 45)) return SchoolServer.error("400", "Invalid Temperature");
        JSONArray photos = request.optJSONObject("ImageData") == null ? new JSONArray() : request.getJSONObject("ImageData").toJSONArray(request.getJSONObject("ImageData").names());
        if ((photos == null || photos.length() == 0) && method.equals("SubmitHealthCodeRecord")) {
            return SchoolServer.error("400", "No ImageData");
        }
        JSONArray records = child.optJSONArray("temperatureRecords");
        if (records == null) child.put("temperatureRecords", records = new JSONArray());
        JSONObject record = null;
        for (int i = 0; i < records.length(); i++) {
            if (day(records.getJSONObject(i).getString("Date")).equals(day(date))) record = records.getJSONObject(i);
        }
        if (record == null) {
            record = new JSONObject().put("RecordID", nextId(parent, "temperatureRecords")).put("Date", date).put("CanEdit", 1).put("HealthCodeRecordID", 0)
                    .put("HealthCodeCanEdit", 1).put("RapidStatus", 0).put("TemperatureValue", JSONObject.NULL);
            records.put(record);
        } else if (record.optInt(method.equals("SubmitBodyTemperatureRecord") ? "CanEdit" : "HealthCodeCanEdit") != 1) {
            return SchoolServer.ok(new JSONObject().put("Result", false).put("RecordID", "0"));
        }
        record.put("Time", request.optString("RecordTime"));
        if (temperature) {
            record.put("TemperatureValue", String.format("%.1f", value));
        } else if (!method.equals("SubmitBodyTemperatureRecord")) {
            record.put("HealthCodeRecordID", record.getInt("RecordID"));
            if (method.equals("SubmitRapidAntigenTestRecord")) record.put("RapidStatus", request.optInt("RapidTestResult"));
            JSONArray images = new JSONArray();
            for (int i = 0; photos != null && i < photos.length(); i++) {
                images.put(new JSONObject().put("FileID", record.getInt("RecordID") * 100 + i + 1).put("ImageData", photos.getString(i)));
            }
            record.put("Images", images);
        }
        return SchoolServer.ok(new JSONObject().put("Result", true).put("RecordID", String.valueOf(record.getInt("RecordID"))));
    }

    private static JSONObject attendance(JSONObject parent, JSONObject request) throws JSONException {
        JSONObject child = SchoolStore.child(parent, request.optInt("TargetUserID"));
        if (child == null) return SchoolServer.error("400", "Student is not a child of this parent");
        int year = request.optInt("Year");
        int month = request.optInt("Month");
        int count = request.optInt("NumberOfMonthRequired", 1);
        if (month < 1 || month > 12 || count < 1) return SchoolServer.error("400", "Invalid Year, Month or NumberOfMonthRequired");
        JSONArray days = child.optJSONArray("attendanceDays");
        JSONObject result = new JSONObject();
        for (int i = 0; i < count; i++) {
            String prefix = String.format("%04d-%02d-", year, month);
            float late = 0, outing = 0, early = 0, absent = 0, present = 0;
            JSONArray rows = new JSONArray();
            for (int d = 0; days != null && d < days.length(); d++) {
                JSONObject day = days.getJSONObject(d);
                if (!day.getString("Date").startsWith(prefix)) continue;
                JSONObject row = new JSONObject(day.toString());
                row.remove("Date");
                row.put("DayNumber", Integer.parseInt(day.getString("Date").substring(8, 10)));
                rows.put(row);
                int am = day.getInt("AMStatus");
                int pm = day.getInt("PMStatus");
                late += (am == 2 ? 1 : 0) + (pm == 2 ? 1 : 0);
                outing += (am == 3 ? 1 : 0) + (pm == 3 ? 1 : 0);
                absent += (am == 1 ? 0.5f : 0) + (pm == 1 ? 0.5f : 0);
                early += day.optInt("LeaveStatus") != 0 ? 1 : 0;
                present += am == 1 && pm == 1 ? 0 : 1;
            }
            JSONObject totals = new JSONObject().put("LateCount", number(late)).put("OutingCount", number(outing))
                    .put("EarlyLeaveCount", number(early)).put("AbsentCount", number(absent))
                    .put("PresentCount", number(present)).put("MonthlyAttendance", rows);
            JSONObject ofYear = result.optJSONObject(String.valueOf(year));
            if (ofYear == null) result.put(String.valueOf(year), ofYear = new JSONObject());
            ofYear.put(String.valueOf(month), totals);
            if (--month == 0) {
                month = 12;
                year--;
            }
        }
        return SchoolServer.ok(result);
    }

    /** yyyy-M-d (as the app writes dates) or null. */
    private static Calendar day(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
            format.setLenient(false);
            Calendar day = Calendar.getInstance();
            day.setTime(format.parse(text));
            return day;
        } catch (ParseException e) {
            return null;
        }
    }

    /** The record whose idKey is id in the list under key of one of the parent's children, or null. */
    private static JSONObject childRecord(JSONObject parent, String key, String idKey, int id) throws JSONException {
        JSONArray children = parent.getJSONArray("children");
        for (int c = 0; c < children.length(); c++) {
            JSONObject found = SchoolStore.find(children.getJSONObject(c).optJSONArray(key), idKey, id);
            if (found != null) return found;
        }
        return null;
    }

    /** The RecordID of a new record under key: above all of the parent's children's, as childRecord searches them all. */
    private static int nextId(JSONObject parent, String key) throws JSONException {
        int next = 1;
        JSONArray children = parent.getJSONArray("children");
        for (int c = 0; c < children.length(); c++) {
            JSONArray held = children.getJSONObject(c).optJSONArray(key);
            for (int i = 0; held != null && i < held.length(); i++) next = Math.max(next, held.getJSONObject(i).getInt("RecordID") + 1);
        }
        return next;
    }

    /** A record's images as the app reads them: ImageData, and their file ids under idsKey. */
    private static JSONObject images(JSONObject record, String idsKey) throws JSONException {
        JSONArray images = record.optJSONArray("Images");
        JSONArray data = new JSONArray();
        JSONArray ids = new JSONArray();
        for (int i = 0; images != null && i < images.length(); i++) {
            ids.put(images.getJSONObject(i).getInt("FileID"));
            data.put(images.getJSONObject(i).getString("ImageData"));
        }
        return SchoolServer.ok(new JSONObject().put("ImageData", data).put(idsKey, ids));
    }

    /**
     * A RensaTec sick leave, kept in the shape the list answers with: the leave and sick dates
     * (yyyy-MM-dd HH:mm:ss), the eClass leave it belongs to (-1 for none, else one of the child's),
     * and the codes sent as "code;code;NO_OTHER" or "code;other;text" (the text is the "other"
     * entry's Other). Only a parent who agreed to the study may send one.
     */
    private static JSONObject newSickLeave(JSONObject parent, JSONObject request) throws JSONException {
        JSONObject refused = SchoolServer.refusal(parent, request, "ParentUserID", "UserID", "LeaveDate", "SickDate");
        if (refused != null) return refused;
        JSONObject child = SchoolStore.child(parent, request.optInt("StudentID"));
        if (child == null) return SchoolServer.error("400", "Student is not a child of this parent");
        int leaveId = request.optInt("eClassLeaveID", -1);
        if (leaveId != -1 && SchoolStore.find(child.optJSONArray("leaveRecords"), "RecordID", leaveId) == null) {
            return SchoolServer.error("400", "No such leave record");
        }
        Calendar leaveDate = day(request.optString("LeaveDate").split(" ")[0]);
        Calendar sickDate = day(request.optString("SickDate").split(" ")[0]);
        if (leaveDate == null || sickDate == null || request.optInt("IsAgreed") != 1) {
            return SchoolServer.error("400", "Invalid LeaveDate, SickDate or IsAgreed");
        }
        JSONArray held = child.optJSONArray("rensaTecSickLeaves");
        if (held == null) child.put("rensaTecSickLeaves", held = new JSONArray());
        int next = 1;
        for (int i = 0; i < held.length(); i++) next = Math.max(next, held.getJSONObject(i).getJSONObject("sick_leave").getInt("SickLeaveID") + 1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        JSONObject sickLeave = new JSONObject().put("SickLeaveID", next).put("eClassLeaveID", leaveId)
                .put("LeaveDate", format.format(leaveDate.getTime())).put("SickDate", format.format(sickDate.getTime()))
                .put("RecordStatus", request.optString("RecordStatus"));
        held.put(new JSONObject().put("sick_leave", sickLeave).put("sick_leave_sick", codes(request.optString("SickCode"), "SickCode"))
                .put("sick_leave_symptom", codes(request.optString("SymptomCode"), "SymptomCode")));
        return SchoolServer.ok(new JSONObject().put("SickLeaveID", next));
    }

    /** The codes of "a;b;NO_OTHER" or "a;other;text" as rows {key: code, Other: text}. */
    private static JSONArray codes(String sent, String key) throws JSONException {
        JSONArray rows = new JSONArray();
        String[] parts = sent.split(";");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].isEmpty() || parts[i].equals("NO_OTHER")) continue;
            boolean other = parts[i].equals("other");
            rows.put(new JSONObject().put(key, parts[i]).put("Other", other && i + 1 < parts.length ? parts[++i] : ""));
        }
        return rows;
    }

    private static JSONObject leaveRecords(JSONObject parent, JSONObject request) throws JSONException {
        JSONObject child = SchoolStore.child(parent, request.optInt("TargetUserID"));
        if (child == null || !child.has("leaveSettings")) return SchoolServer.error("400", "No leave records for this student");
        JSONArray held = child.optJSONArray("leaveRecords");
        JSONArray rows = new JSONArray();
        for (int i = 0; held != null && i < held.length(); i++) {
            JSONObject row = new JSONObject(held.getJSONObject(i).toString());
            row.remove("Images");
            rows.put(row);
        }
        JSONObject result = new JSONObject().put("applyLeaveSettings", child.getJSONObject("leaveSettings"))
                .put("applyLeaveRecords", rows);
        for (String key : new String[] {"applyLeaveReasons", "applyLeaveHomeworkDeliverMethods", "applyLeaveTypes"}) {
            result.put(key, child.optJSONArray(key) == null ? new JSONArray() : child.getJSONArray(key));
        }
        return SchoolServer.ok(result);
    }

    /**
     * A new application (RecordID -1) is kept as pending, unless one of the child's applications
     * that is not cancelled has the same dates (then RecordID ""); an existing pending one takes the
     * new reason, delivery method and images.
     */
    private static JSONObject submitLeave(JSONObject parent, JSONObject request) throws JSONException {
        JSONObject refused = SchoolServer.refusal(parent, request, "ParentUserID", "UserID", "StartDate", "EndDate");
        if (refused != null) return refused;
        JSONObject child = SchoolStore.child(parent, request.optInt("StudentUserID"));
        Calendar start = day(request.optString("StartDate"));
        // A Late, Early leave or sessions application (AttendanceType 1-3) is for its StartDate alone.
        Calendar end = request.optInt("AttendanceType") == 0 ? day(request.optString("EndDate")) : start;
        if (child == null) return SchoolServer.error("400", "Student is not a child of this parent");
        if (start == null || end == null || end.before(start)) return SchoolServer.error("400", "Invalid StartDate or EndDate");
        JSONArray records = child.optJSONArray("leaveRecords");
        if (records == null) child.put("leaveRecords", records = new JSONArray());
        JSONObject record;
        if (request.optInt("RecordID", -1) == -1) {
            for (int i = 0; i < records.length(); i++) {
                JSONObject held = records.getJSONObject(i);
                if (held.optInt("ApprovalStatus") != 3 && start.equals(day(held.getString("StartDate")))
                        && end.equals(day(held.getString("EndDate")))) {
                    return SchoolServer.ok(new JSONObject().put("RecordID", "").put("FileUpdateSuccess", 0));
                }
            }
            record = new JSONObject().put("RecordID", nextId(parent, "leaveRecords"))
                    .put("ApplicationDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).put("ApprovalStatus", 0);
            for (String key : new String[] {"StartDate", "StartDateType", "EndDate", "EndDateType", "Duration", "AttendanceType",
                    "StartSession", "EndSession", "LeaveTypeID", "LeaveTypeName"}) {
                record.put(key, request.opt(key));
            }
            if (request.optInt("AttendanceType") != 0) record.put("EndDate", request.opt("StartDate"));
            records.put(record);
        } else {
            record = SchoolStore.find(records, "RecordID", request.optInt("RecordID"));
            if (record == null || record.optInt("ApprovalStatus") != 0) return SchoolServer.error("400", "No pending leave record");
        }
        record.put("Reason", request.optString("Reason")).put("MethodID", request.optInt("MethodID"))
                .put("Method", request.optString("Method"));
        JSONArray ids = request.optJSONArray("fileID");
        JSONArray data = request.optJSONArray("ImageData");
        JSONArray images = new JSONArray();
        for (int i = 0; ids != null && data != null && i < Math.min(ids.length(), data.length()); i++) {
            // New photos come with negative ids; the server numbers them.
            int id = ids.getInt(i) > 0 ? ids.getInt(i) : record.getInt("RecordID") * 100 + i + 1;
            images.put(new JSONObject().put("FileID", id).put("ImageData", data.getString(i)));
        }
        record.put("Images", images);
        record.put("DocumentStatus", images.length() > 0 ? 1 : 0);
        return SchoolServer.ok(new JSONObject().put("RecordID", record.getInt("RecordID")).put("FileUpdateSuccess", 1));
    }

    /** A count as the app reads it: text, "1.5" or "2". */
    private static String number(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }
}
