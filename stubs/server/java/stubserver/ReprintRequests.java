// Stand-in for the school's servers: the reprint card and lesson attendance (RalroVio) requests,
// answered from and kept in the child's reprintCards and ralroVio records in the seed. (ValriVo's
// GetValriVoForApp is answered by SchoolServer from the child's valriVo list.) The child, named by
// StudentUserID or UserID (its IntranetUserID), must be a child of the logged-in parent.
// Reprint card Status: 0 waiting for approval, 1 approved (to pay), 2 to print, 3 shipped (current);
// 4 done, 5 rejected, 6 cancelled (history).
// | RequestMethod               | Request       | Result                                       |
// | GetReprintCardRecord        | StudentUserID | {CurrentReprintCardRecord: [ records 0-3 ]}  |
// | GetReprintCardRecordHistory | StudentUserID | {ReprintCardRecordHistory: [ records 4-6 ]}  |
// | CancelReprintCardRecord     | RecordID      | {CancelSuccess: 1}; the record (0 or 1) gets |
// |                             |               |  Status 6 and today's CancellationDate       |
// | RequestMethod    | Request | Result                                                          |
// | GetUserRalroVio  | UserID  | {RalroVio: [ {LessonNum, LessonDate (yyyy-MM-dd), LessonTime,   |
// |                  |         |   SubjectNameEng, SubjectNameCh, LocationEng, LocationCh,       |
// |                  |         |   Status, StatusNameHK, StatusNameTW, Reason} ]}                |
// | AddReprintCardRecord        | StudentUserID, ApplicantUserID, Reason, ImageData (base64, empty for |
// |                             |  the original photo), DeliveryMethod (1 pick up, 2 delivery),        |
// |                             |  DeliveryAddress, DeliveryDistrict, DeliveryName, DeliveryTelNum     |
// |                             |  -> {RecordID}; a new record with Status 0, today's date and the     |
// |                             |  school's reprintCardFees: ReplacementFee, DeliveryFee for delivery  |
// | UpdateReprintCardRecordDelivery | RecordID and the Delivery fields above -> {UpdateSuccess: 1}     |
// |                             |  the DeliveryFee (the school's, none for pick up) and TotalFee anew  |
// A reason is required, and for delivery an address, district, name and phone.
// Error 400: not a child of this parent, no such record or one that can no longer be cancelled.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ReprintRequests implements SchoolServer.Part {

    @Override
    public JSONObject answer(SchoolServer server, JSONObject school, JSONObject parent, String method, JSONObject request)
            throws JSONException {
        switch (method) {
            case "GetReprintCardRecord": case "GetReprintCardRecordHistory": {
                JSONObject child = SchoolStore.child(parent, request.optInt("StudentUserID"));
                if (child == null) return SchoolServer.error("400", "Student " + request.optInt("StudentUserID") + " is not a child of this parent");
                boolean current = method.equals("GetReprintCardRecord");
                JSONArray held = child.optJSONArray("reprintCards");
                JSONArray rows = new JSONArray();
                for (int i = 0; held != null && i < held.length(); i++) {
                    if ((held.getJSONObject(i).getInt("Status") < 4) == current) rows.put(held.getJSONObject(i));
                }
                return SchoolServer.ok(new JSONObject().put(current ? "CurrentReprintCardRecord" : "ReprintCardRecordHistory", rows));
            }
            case "CancelReprintCardRecord": {
                JSONArray children = parent.getJSONArray("children");
                for (int c = 0; c < children.length(); c++) {
                    JSONObject card = SchoolStore.find(children.getJSONObject(c).optJSONArray("reprintCards"), "RecordID", request.optInt("RecordID"));
                    if (card == null) continue;
                    if (card.getInt("Status") > 1) return SchoolServer.error("400", "Record " + card.getInt("RecordID") + " can no longer be cancelled");
                    card.put("Status", 6).put("CancellationDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                    return SchoolServer.ok(new JSONObject().put("CancelSuccess", 1));
                }
                return SchoolServer.error("400", "No such record of this parent's children");
            }
            case "AddReprintCardRecord": case "UpdateReprintCardRecordDelivery": {
                boolean add = method.equals("AddReprintCardRecord");
                JSONObject card = null;
                JSONArray held = null;
                if (add) {
                    JSONObject child = SchoolStore.child(parent, request.optInt("StudentUserID"));
                    if (child == null) return SchoolServer.error("400", "Student " + request.optInt("StudentUserID") + " is not a child of this parent");
                    if (request.optString("Reason").isEmpty()) return SchoolServer.error("400", "Reason is required");
                    held = child.optJSONArray("reprintCards");
                    if (held == null) child.put("reprintCards", held = new JSONArray());
                } else {
                    JSONArray children = parent.getJSONArray("children");
                    for (int c = 0; card == null && c < children.length(); c++) {
                        card = SchoolStore.find(children.getJSONObject(c).optJSONArray("reprintCards"), "RecordID", request.optInt("RecordID"));
                    }
                    if (card == null) return SchoolServer.error("400", "No such record of this parent's children");
                    if (card.getInt("Status") > 1) return SchoolServer.error("400", "Record " + card.getInt("RecordID") + " can no longer be changed");
                }
                int delivery = request.optInt("DeliveryMethod");
                if (delivery != 1 && delivery != 2) return SchoolServer.error("400", "DeliveryMethod must be 1 or 2");
                String[] fields = {"DeliveryAddress", "DeliveryDistrict", "DeliveryName", "DeliveryTelNum"};
                JSONObject fees = school.getJSONObject("reprintCardFees");
                for (String field : fields) {
                    if (delivery == 2 && request.optString(field).isEmpty()) return SchoolServer.error("400", field + " is required for delivery");
                }
                if (add) {
                    int id = 800;
                    JSONArray children = parent.getJSONArray("children");
                    for (int c = 0; c < children.length(); c++) {
                        JSONArray cards = children.getJSONObject(c).optJSONArray("reprintCards");
                        for (int i = 0; cards != null && i < cards.length(); i++) id = Math.max(id, cards.getJSONObject(i).getInt("RecordID"));
                    }
                    card = new JSONObject().put("RecordID", id + 1).put("Status", 0).put("Reason", request.getString("Reason"))
                            .put("ApplicationDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                            .put("ImagePath", "").put("ImageData", request.optString("ImageData")).put("ReferenceNo", "R" + (id + 1))
                            .put("ReplacementFee", fees.getDouble("ReplacementFee"))
                            .put("PaymentMethod", "").put("PaymentDate", "");
                    held.put(card);
                }
                double deliveryFee = delivery == 2 ? fees.getDouble("DeliveryFee") : 0;
                card.put("DeliveryFee", deliveryFee).put("TotalFee", card.getDouble("ReplacementFee") + deliveryFee);
                card.put("DeliveryMethod", delivery);
                for (String field : fields) card.put(field, request.optString(field));
                return SchoolServer.ok(add ? new JSONObject().put("RecordID", card.getInt("RecordID")) : new JSONObject().put("UpdateSuccess", 1));
            }
            case "GetUserRalroVio":
                break;
            default:
                return null;
        }
        JSONObject child = SchoolStore.child(parent, request.optInt("UserID"));
        if (child == null) return SchoolServer.error("400", "Student " + request.optInt("UserID") + " is not a child of this parent");
        JSONArray lessons = child.optJSONArray("ralroVio");
        return SchoolServer.ok(new JSONObject().put("RalroVio", lessons == null ? new JSONArray() : lessons));
    }
}
