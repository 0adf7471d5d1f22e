// Stand-in for the school's servers, eLibrary Plus part: a child's borrowed books, reservations and
// outstanding penalties, answered from what the child's record holds in the seed (elibLoans,
// elibReserved, elibPenalties).
// | RequestMethod                 | Request       | Result                                          |
// | GetELibPlusLoanBookRecord     | TargetUserID  | LoanBooks [ ] (CheckedOutDate, DueDate,         |
// |                               |               |  RenewCount, Status, BookItemID, BookID,        |
// |                               |               |  BookTitle, CoverImagePath)                     |
// | GetELibPlusReservedBookRecord | TargetUserID  | ReservedBooks [ ] (RequestedDate, Status,       |
// |                               |               |  BookID, BookTitle, CoverImagePath)             |
// | GetELibPlusOutstandingPenalty | TargetUserID  | OverallOutstandingPenalty (the sum of the held  |
// |                               |               |  amounts), OutstandingPenalty [ ] (DueDate,     |
// |                               |               |  ReturnDate, Reason, OutstandingPenalty,        |
// |                               |               |  TotalPenalty, BookID, BookTitle, CoverImagePath)|
// A TargetUserID that is not a child of the session's parent is refused (400).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ELibRequests implements SchoolServer.Part {

    @Override
    public JSONObject answer(SchoolServer server, JSONObject school, JSONObject parent, String method, JSONObject request)
            throws JSONException {
        String listKey;
        String answerKey;
        switch (method) {
            case "GetELibPlusLoanBookRecord": listKey = "elibLoans"; answerKey = "LoanBooks"; break;
            case "GetELibPlusReservedBookRecord": listKey = "elibReserved"; answerKey = "ReservedBooks"; break;
            case "GetELibPlusOutstandingPenalty": listKey = "elibPenalties"; answerKey = "OutstandingPenalty"; break;
            default: return null;
        }
        if (!request.has("TargetUserID")) return SchoolServer.error("400", "No TargetUserID");
        JSONObject child = SchoolStore.child(parent, request.optInt("TargetUserID"));
        if (child == null) return SchoolServer.error("400", "Student " + request.optInt("TargetUserID") + " is not a child of this parent");
        JSONArray held = child.optJSONArray(listKey);
        JSONArray rows = new JSONArray();
        double overall = 0;
        for (int i = 0; held != null && i < held.length(); i++) {
            rows.put(held.getJSONObject(i));
            overall += held.getJSONObject(i).optDouble("OutstandingPenalty", 0);
        }
        JSONObject result = new JSONObject().put(answerKey, rows);
        if (listKey.equals("elibPenalties")) result.put("OverallOutstandingPenalty", overall);
        return SchoolServer.ok(result);
    }
}
