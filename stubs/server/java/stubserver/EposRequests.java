// Stand-in for the school's ePOS payments: the shop's page (the parent's ePOSSsoUrl, a school file)
// links each order's payment by method, and the app asks for it here. A part of SchoolServer (see
// PARTS there). Nothing is ever paid here: each payment it opens stays "unpaid"; only a test may
// mark one paid, by code of its own.
//
// The school's eposItems [{ItemID, ItemName, UnitPrice}] are the shop's prices; a child's eposOrders
// [{OrderID, Lines [{ItemID, Quantity}], Status "unpaid" | "paid", Payments [{UniqueCode, Method,
// Amount, Status}]}] its orders, each worth its lines at the shop's prices. Answers are in the
// gateway's shape: {"ErrorCode": 0, "MethodResult": {...}}, or {"ErrorCode": "0"} (payment failed:
// not a child of this parent, no such unpaid order).
// | RequestMethod                | Request                   | MethodResult                        |
// | GetEPOSPaymentDataForApp     | StudentID, OrderID,       | errorCode "", uniqueCode,           |
// |                              |  PaymentMethod            |  need_refresh, and the method's     |
// |                              |                           |  order: PPSAPP response_data        |
// |                              |                           |  {uniquetoken, ref_no, mid}; WECHAT |
// |                              |                           |  response_data {AppID, MchID, ...}; |
// |                              |                           |  OCTOPUS, LUSOPAY response_data     |
// |                              |                           |  {token}; TNG qrCode; ALIPAY        |
// |                              |                           |  pay_info; any other paymentUrl,    |
// |                              |                           |  the gateway's page (as a top-up's) |
// | RefreshEPOSPaymentDataForApp | StudentID                 | errorCode "", Result "1"; an order  |
// |                              |                           |  with a paid payment becomes paid   |
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class EposRequests implements SchoolServer.Part {

    private int nextCode = 1;

    @Override
    public JSONObject answer(SchoolServer server, JSONObject school, JSONObject parent, String method, JSONObject request)
            throws JSONException {
        if (!method.equals("GetEPOSPaymentDataForApp") && !method.equals("RefreshEPOSPaymentDataForApp")) return null;
        JSONObject child = SchoolStore.child(parent, request.optInt("StudentID"));
        JSONArray orders = child == null ? null : child.optJSONArray("eposOrders");
        if (orders == null) return new JSONObject().put("ErrorCode", "0");
        if (method.equals("RefreshEPOSPaymentDataForApp")) {
            for (int i = 0; i < orders.length(); i++) {
                JSONArray payments = orders.getJSONObject(i).optJSONArray("Payments");
                for (int p = 0; payments != null && p < payments.length(); p++) {
                    if (payments.getJSONObject(p).getString("Status").equals("paid")) orders.getJSONObject(i).put("Status", "paid");
                }
            }
            return result(new JSONObject().put("errorCode", "").put("Result", "1"));
        }
        JSONObject order = SchoolStore.find(orders, "OrderID", request.optInt("OrderID"));
        if (order == null || !order.getString("Status").equals("unpaid")) return new JSONObject().put("ErrorCode", "0");
        double amount = 0;
        JSONArray lines = order.getJSONArray("Lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject item = SchoolStore.find(school.getJSONArray("eposItems"), "ItemID", lines.getJSONObject(i).getInt("ItemID"));
            amount += item.getDouble("UnitPrice") * lines.getJSONObject(i).getInt("Quantity");
        }
        String code = String.format("EPOS%06d", nextCode++);
        String schoolCode = school.getString("SchoolCode");
        String paymentMethod = request.optString("PaymentMethod");
        if (order.optJSONArray("Payments") == null) order.put("Payments", new JSONArray());
        order.getJSONArray("Payments").put(new JSONObject().put("UniqueCode", code).put("Method", paymentMethod)
                .put("Amount", String.format("%.2f", amount)).put("Status", "unpaid"));
        JSONObject answer = new JSONObject().put("errorCode", "").put("uniqueCode", code).put("need_refresh", true);
        JSONObject data;
        switch (paymentMethod) {
            case "PPSAPP":
                data = new JSONObject().put("uniquetoken", "PPS" + code).put("ref_no", code).put("mid", schoolCode);
                break;
            case "WECHAT":
                data = new JSONObject().put("AppID", "wx-" + schoolCode).put("MchID", schoolCode).put("Package", "Sign=WXPay")
                        .put("PrepayID", code).put("NonceStr", code).put("TimeStamp", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("Signature", "");
                break;
            case "OCTOPUS":
            case "LUSOPAY":
                data = new JSONObject().put("token", code);
                break;
            case "TNG":
                return result(answer.put("qrCode", "TNG" + code));
            case "ALIPAY":
                return result(answer.put("pay_info", "out_trade_no=" + code + "&total_amount=" + String.format("%.2f", amount)
                        + "&subject=ePOS order " + order.getInt("OrderID")));
            default:
                return result(answer.put("paymentUrl", server.intranetUrl(school) + "paygateway/pay.php?UniqueCode=" + code));
        }
        return result(answer.put("response_data", Base64.getEncoder().encodeToString(data.toString().getBytes(StandardCharsets.UTF_8))));
    }

    private static JSONObject result(JSONObject methodResult) throws JSONException {
        return new JSONObject().put("ErrorCode", 0).put("MethodResult", methodResult);
    }
}
