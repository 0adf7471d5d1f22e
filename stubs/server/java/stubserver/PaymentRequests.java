// Stand-in for the school's ePayment requests and for the payment gateway (the school flag
// PaymentGatewayPath points at <IntranetURL>paygateway/index.php, which takes the school's
// envelope and keys). A part of SchoolServer (see PARTS there). Nothing is ever paid here: each
// payment it opens stays "unpaid"; only a test may mark a held payment paid, by code of its own.
//
// Payments are kept on the child under payment.Payments (under Payments on a child with no ePayment
// account): {UniqueCode, StudentID, Amount, Method, PaymentID (the item paid, -1 a top-up),
// ItemName, Status "unpaid" | "paid", PaymentDate, and ReprintRecordID for a reprint card's}.
// Answers are in the gateway's shape: {"ErrorCode": 0, "MethodResult": {...}}, or {"ErrorCode":
// "<code>"} for a request the gateway refuses (codes as the app reads them: "1" no such student or
// payment, "2" no such item, "3" bad amount).
// | RequestMethod                 | Request                          | MethodResult                 |
// | GetTopUpPaymentDataForApp     | StudentID, Amount, PaymentMethod | errorCode "", uniqueCode,    |
// |                               |  (a top-up: the child's ePayment |  need_refresh, and the       |
// |                               |  account); PaymentID (an eEnrol- |  method's order (see topUp)  |
// |                               |  ment's, its fee); ReprintRecord-|                              |
// |                               |  ID (an approved card, its total)|                              |
// | GetPaymentStatusByUniqueCode  | UniqueCode                       | unpaid: errorCode "UNPAID";  |
// |                               |                                  |  paid: errorCode "", Title,  |
// |                               |                                  |  Amount, PaymentDate,        |
// |                               |                                  |  ReferenceNo, ServiceProvider|
// |                               |                                  |  ServiceProviderTxNo         |
// | GetEPaymentSISUrlForApp       | StudentID, ParentUserID          | Result {Error {ErrorCode ""},|
// |                               |                                  |  PaymentUrl: the sisUrl}     |
// | GetPaymentItemFee             | ItemName, Amount                 | Result {<gateway>: fee, and  |
// |                               |                                  |  ShowFee} from the school's  |
// |                               |                                  |  gatewayFees (per cent)      |
// School's shape ({ReturnResult, Result}):
// | GetEnrolmentPaymentDataForApp | StudentID, EnrolEventID          | Result {Title, Amount,       |
// |                               |                                  |  PaymentID, fee_data} from   |
// |                               |                                  |  the child's enrolEvents     |
// | GetPaymentFeeDataForApp       | Amounts                          | Result {amount: fee} at the  |
// |                               |                                  |  school's handlingFeeRate    |
// |                               |                                  |  (per cent); [] with none    |
// Gateway (an order for one outstanding item: ParentUserID, StudentID, ItemName, Amount,
// PaymentID, SchoolCode; each answers errorCode "", uniqueCode, need_refresh and):
// | GetTngPaymentInfo             |                                  | qrCode                       |
// | GetPaymentInfoByProvider      | ServiceProvider (alipay...)      | merchantUID, merchantAccount,|
// |                               |                                  |  private_key, callback       |
// | GetTapAndGoPaymentInfo        |                                  | appId, merchantAccount,      |
// |                               |                                  |  apiKey, publicKey, callback |
// | GetFpsPaymentInfo             | PayerName                        | paymentRequestObjectUrl,     |
// |                               |                                  |  qrCodeUrl (the pay page)    |
// | GetPaymentUrlByProvider       | ServiceProvider (VISAMASTER...)  | paymentUrl (the pay page);   |
// |                               |                                  |  OCTOPUS: response_data,     |
// |                               |                                  |  base64 JSON {token}         |
// | GetWeChatPaymentInfo          |                                  | response_data: base64 JSON   |
// |                               |                                  |  {AppID, MchID, Package, ...}|
// | SyncPaymentDataByUniqueCode   | UniqueCode                       | Result "1" once handed on    |
// | RefreshPaymentDataForApp      | StudentID                        | Result "1"                   |
// A paid payment is handed on to the school's data once (its status looked up, synced or
// refreshed): a reprint card's application is paid (Status 2, to print); where the child has an
// ePayment account a top-up adds to Balance, an item leaves OutstandingPaymentItems, and either
// adds a TransactionRecord (a top-up's Type names its method, an item's is 2, payment).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PaymentRequests implements SchoolServer.Part {

    /** The gateway's path under a school's IntranetURL. */
    static final String GATEWAY = "/paygateway/index.php";

    /** The record Type of a top-up by each method, as the records list names them (other top-ups: 1, prepay). */
    private static final Map<String, Integer> TOP_UP_TYPES = Map.ofEntries(Map.entry("tng", 28),
            Map.entry("alipay", 29), Map.entry("fps", 30), Map.entry("tapandgo", 31),
            Map.entry("visamaster", 32), Map.entry("wechat", 33), Map.entry("alipaycn", 34),
            Map.entry("unionpay", 35), Map.entry("visacybersource", 36), Map.entry("mastercybersource", 37),
            Map.entry("ppsapp", 38), Map.entry("octopus", 39), Map.entry("lusopay", 40));

    private int nextCode = 1;
    private String merchantKey;

    @Override
    public JSONObject answer(SchoolServer server, JSONObject school, JSONObject parent, String method, JSONObject request)
            throws JSONException {
        switch (method) {
            case "GetTopUpPaymentDataForApp": {
                JSONObject child = SchoolStore.child(parent, request.optInt("StudentID"));
                if (child == null) return refused("1");
                JSONObject payment;
                if (request.has("ReprintRecordID")) {
                    JSONObject card = SchoolStore.find(child.optJSONArray("reprintCards"), "RecordID", request.getInt("ReprintRecordID"));
                    if (card == null || card.getInt("Status") != 1) return refused("2");
                    if (amount(request.optString("Amount")) != card.getDouble("TotalFee")) return refused("3");
                    payment = open(child, String.format("%.2f", card.getDouble("TotalFee")), request.optString("PaymentMethod"),
                            card.getInt("RecordID"), "Reprint card " + card.getString("ReferenceNo")).put("ReprintRecordID", card.getInt("RecordID"));
                } else if (request.has("PaymentID")) {
                    JSONObject event = SchoolStore.find(child.optJSONArray("enrolEvents"), "PaymentID", request.getInt("PaymentID"));
                    if (event == null) return refused("2");
                    if (amount(request.optString("Amount")) != amount(event.getString("Fee"))) return refused("3");
                    payment = open(child, event.getString("Fee"), request.optString("PaymentMethod"), event.getInt("PaymentID"), event.getString("Title"));
                } else {
                    if (child.optJSONObject("payment") == null) return refused("1");
                    if (amount(request.optString("Amount")) <= 0) return refused("3");
                    payment = open(child, request.optString("Amount"), request.optString("PaymentMethod"), -1, "Credit");
                }
                return result(topUp(server, school, child, payment, new JSONObject().put("errorCode", "")
                        .put("uniqueCode", payment.getString("UniqueCode")).put("need_refresh", true)));
            }
            case "GetPaymentStatusByUniqueCode": {
                JSONObject payment = payment(parent, request.optString("UniqueCode"));
                if (payment == null) return refused("1");
                if (!handOn(parent, payment)) {
                    return result(new JSONObject().put("errorCode", "UNPAID").put("uniqueCode", payment.getString("UniqueCode")));
                }
                return result(new JSONObject().put("errorCode", "").put("Result", "1").put("PaymentID", payment.getInt("PaymentID"))
                        .put("Title", payment.getString("ItemName")).put("Amount", payment.getString("Amount"))
                        .put("PaymentDate", payment.optString("PaymentDate")).put("ReferenceNo", payment.getString("UniqueCode"))
                        .put("ServiceProvider", payment.getString("Method"))
                        .put("ServiceProviderTxNo", payment.getString("Method").toUpperCase() + "-" + payment.getString("UniqueCode")));
            }
            case "GetEnrolmentPaymentDataForApp": {
                JSONObject child = SchoolStore.child(parent, request.optInt("StudentID"));
                JSONObject event = child == null ? null : SchoolStore.find(child.optJSONArray("enrolEvents"), "EnrolEventID", request.optInt("EnrolEventID"));
                if (event == null) return SchoolServer.error("400", "No payment for this enrolment");
                JSONObject fees = fees(school, new JSONArray().put(event.getString("Fee")));
                return SchoolServer.ok(new JSONObject().put("Title", event.getString("Title")).put("Amount", event.getString("Fee"))
                        .put("PaymentID", event.optString("PaymentID")).put("fee_data", fees == null ? new JSONObject() : fees));
            }
            case "GetPaymentFeeDataForApp": {
                JSONObject fees = fees(school, request.optJSONArray("Amounts"));
                // With no fee, the school's answer is an empty list.
                return new JSONObject().put("ReturnResult", "Y").put("Result", fees == null ? new JSONArray() : fees);
            }
            case "GetEPaymentSISUrlForApp": {
                JSONObject child = SchoolStore.child(parent, request.optInt("StudentID"));
                if (child == null || request.optInt("ParentUserID") != parent.getInt("UserID") || !child.has("sisUrl")) {
                    return SchoolServer.error("400", "No SIS payment page for this student");
                }
                return SchoolServer.ok(new JSONObject().put("Error", new JSONObject().put("ErrorCode", ""))
                        .put("PaymentUrl", server.absolute(school, child.getString("sisUrl"))));
            }
            case "GetPaymentItemFee": {
                double amount = amount(request.optString("Amount"));
                JSONObject rates = school.optJSONObject("gatewayFees");
                if (amount <= 0 || rates == null) return SchoolServer.error("400", "No fee for this item");
                JSONObject fees = new JSONObject();
                JSONObject shown = new JSONObject();
                for (Iterator<String> it = rates.keys(); it.hasNext(); ) {
                    String gateway = it.next();
                    String fee = String.format("%.2f", amount * rates.getDouble(gateway) / 100);
                    fees.put(gateway, fee);
                    if (rates.getDouble(gateway) > 0) {
                        shown.put(gateway, new JSONObject().put("en", "Handling fee $" + fee).put("b5", "手續費 $" + fee));
                    }
                }
                return SchoolServer.ok(fees.put("ShowFee", shown));
            }
            case "GetTngPaymentInfo":
            case "GetPaymentInfoByProvider":
            case "GetTapAndGoPaymentInfo":
            case "GetFpsPaymentInfo":
            case "GetPaymentUrlByProvider":
            case "GetWeChatPaymentInfo":
                return order(server, school, parent, method, request);
            case "SyncPaymentDataByUniqueCode": {
                JSONObject payment = payment(parent, request.optString("UniqueCode"));
                if (payment == null) return refused("1");
                return result(new JSONObject().put("errorCode", "").put("Result", handOn(parent, payment) ? "1" : "0"));
            }
            case "RefreshPaymentDataForApp": {
                JSONObject child = SchoolStore.child(parent, request.optInt("StudentID"));
                if (child == null) return refused("1");
                JSONArray payments = payments(child);
                for (int i = 0; payments != null && i < payments.length(); i++) handOn(parent, payments.getJSONObject(i));
                return result(new JSONObject().put("errorCode", "").put("Result", "1"));
            }
            default:
                return null;
        }
    }

    /** An order at the gateway for one outstanding item of the parent's child. */
    private JSONObject order(SchoolServer server, JSONObject school, JSONObject parent, String method, JSONObject request)
            throws JSONException {
        JSONObject child = SchoolStore.child(parent, request.optInt("StudentID"));
        if (child == null || request.optInt("ParentUserID") != parent.getInt("UserID") || child.optJSONObject("payment") == null) {
            return refused("1");
        }
        JSONArray items = child.getJSONObject("payment").getJSONArray("OutstandingPaymentItems");
        JSONObject item = null;
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("PaymentID").equals(request.optString("PaymentID"))) item = items.getJSONObject(i);
        }
        if (item == null) return refused("2");
        if (amount(request.optString("Amount")) != amount(item.getString("Amount"))) return refused("3");
        String provider = request.optString("ServiceProvider", method.replace("Get", "").replace("PaymentInfo", ""));
        JSONObject payment = open(child, item.getString("Amount"), provider.toLowerCase(), item.getInt("PaymentID"), item.getString("ItemName"));
        String code = payment.getString("UniqueCode");
        String page = payUrl(server, school, payment);
        JSONObject answer = new JSONObject().put("errorCode", "").put("uniqueCode", code).put("need_refresh", true);
        switch (method) {
            case "GetTngPaymentInfo":
                return result(answer.put("qrCode", "TNG" + code));
            case "GetPaymentInfoByProvider":
                return result(answer.put("merchantUID", "2088" + school.getString("SchoolCode")).put("merchantAccount", school.getString("SchoolCode"))
                        .put("private_key", merchantKey()).put("callback", server.intranetUrl(school) + "paygateway/notify.php"));
            case "GetTapAndGoPaymentInfo":
                return result(answer.put("appId", "TAPNGO-" + school.getString("SchoolCode")).put("merchantAccount", school.getString("SchoolCode"))
                        .put("apiKey", "key-" + code).put("publicKey", "pub-" + code).put("callback", server.intranetUrl(school) + "paygateway/notify.php"));
            case "GetFpsPaymentInfo":
                return result(answer.put("paymentRequestObjectUrl", page).put("qrCodeUrl", page));
            case "GetPaymentUrlByProvider":
                if (!provider.equalsIgnoreCase("OCTOPUS")) return result(answer.put("paymentUrl", page));
                // Octopus pays in its app, by the order's token.
                return result(answer.put("response_data", Base64.getEncoder().encodeToString(
                        new JSONObject().put("token", code).toString().getBytes(StandardCharsets.UTF_8))));
            default: {
                JSONObject order = new JSONObject().put("AppID", "wx-" + school.getString("SchoolCode")).put("MchID", school.getString("SchoolCode"))
                        .put("Package", "Sign=WXPay").put("PrepayID", code).put("NonceStr", code).put("TimeStamp", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("Signature", "");
                return result(answer.put("response_data", Base64.getEncoder().encodeToString(order.toString().getBytes(StandardCharsets.UTF_8))));
            }
        }
    }

    /**
     * A top-up's payment data, in the form its method's app or page takes: the Alipay order
     * (merchantUID, merchantAccount, private_key, callback); WeChat Pay's order in response_data, or,
     * where the child's payment names a BOCBILL or ICBC merchant for WECHAT under TopUpMerchants, that
     * bank's page (is_bocbill / is_icbc, qrCodeUrl); the PPS app's order in response_data
     * (uniquetoken, ref_no, mid); TNG's qrCode; the Octopus and LusoPay wallets' token in
     * response_data; any other method (FPS, cards, UnionPay) the gateway's page, paymentUrl.
     */
    private JSONObject topUp(SchoolServer server, JSONObject school, JSONObject child, JSONObject payment, JSONObject answer)
            throws JSONException {
        String code = payment.getString("UniqueCode");
        String schoolCode = school.getString("SchoolCode");
        JSONObject merchants = child.has("payment") ? child.getJSONObject("payment").optJSONObject("TopUpMerchants") : null;
        String merchant = merchants == null ? "" : merchants.optString(payment.getString("Method").toUpperCase());
        JSONObject data;
        switch (payment.getString("Method")) {
            case "alipay":
            case "alipaycn":
                return answer.put("merchantUID", "2088" + schoolCode).put("merchantAccount", schoolCode)
                        .put("private_key", merchantKey()).put("callback", server.intranetUrl(school) + "paygateway/notify.php");
            case "wechat":
                data = merchant.equals("BOCBILL") || merchant.equals("ICBC")
                        ? new JSONObject().put(merchant.equals("ICBC") ? "is_icbc" : "is_bocbill", true).put("qrCodeUrl", payUrl(server, school, payment))
                        : new JSONObject().put("AppID", "wx-" + schoolCode).put("MchID", schoolCode).put("Package", "Sign=WXPay")
                                .put("PrepayID", code).put("NonceStr", code).put("TimeStamp", String.valueOf(System.currentTimeMillis() / 1000))
                                .put("Signature", "");
                break;
            case "ppsapp":
                data = new JSONObject().put("uniquetoken", "PPS" + code).put("ref_no", code).put("mid", schoolCode);
                break;
            case "tng":
                return answer.put("qrCode", "TNG" + code);
            case "tapandgo":
                return answer.put("appId", "TAPNGO-" + schoolCode).put("merchantAccount", schoolCode).put("apiKey", "key-" + code)
                        .put("publicKey", "pub-" + code).put("callback", server.intranetUrl(school) + "paygateway/notify.php");
            case "octopus":
            case "lusopay":
                data = new JSONObject().put("token", code);
                break;
            default:
                return answer.put("paymentUrl", payUrl(server, school, payment));
        }
        return answer.put("response_data", Base64.getEncoder().encodeToString(data.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** The gateway's merchant key for signing Alipay orders (PKCS#8, base64), made once. */
    private String merchantKey() {
        if (merchantKey == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                merchantKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return merchantKey;
    }

    /** Each amount's handling fee at the school's handlingFeeRate (per cent), or null where it has none. */
    private static JSONObject fees(JSONObject school, JSONArray amounts) throws JSONException {
        double rate = school.optDouble("handlingFeeRate", 0);
        if (rate <= 0 || amounts == null) return null;
        JSONObject fees = new JSONObject();
        for (int i = 0; i < amounts.length(); i++) {
            fees.put(amounts.getString(i), String.format("%.2f", amount(amounts.getString(i)) * rate / 100));
        }
        return fees;
    }

    /**
     * Hands a paid payment on to the school's data once: a reprint card's application is paid; with
     * an ePayment account, a top-up adds to the balance, an item leaves the outstanding ones, and a
     * transaction record is added. False while it is unpaid.
     */
    private static boolean handOn(JSONObject parent, JSONObject payment) throws JSONException {
        if (!"paid".equals(payment.optString("Status"))) return false;
        if (payment.optBoolean("HandedOn")) return true;
        payment.put("HandedOn", true);
        JSONObject child = SchoolStore.child(parent, payment.getInt("StudentID"));
        if (payment.has("ReprintRecordID")) {
            SchoolStore.find(child.getJSONArray("reprintCards"), "RecordID", payment.getInt("ReprintRecordID")).put("Status", 2)
                    .put("PaymentMethod", payment.getString("Method")).put("PaymentDate", payment.optString("PaymentDate", now()));
        }
        JSONObject held = child.optJSONObject("payment");
        if (held == null) return true;
        double balance = amount(held.getString("Balance").replace(",", ""));
        boolean topUp = payment.getInt("PaymentID") == -1;
        if (topUp) {
            balance += amount(payment.getString("Amount"));
            held.put("Balance", String.format("%.2f", balance));
        } else {
            JSONArray items = held.getJSONArray("OutstandingPaymentItems");
            for (int i = items.length() - 1; i >= 0; i--) {
                if (items.getJSONObject(i).getInt("PaymentID") == payment.getInt("PaymentID")) items.remove(i);
            }
        }
        held.getJSONArray("TransactionRecords").put(new JSONObject().put("LogID", payment.getString("UniqueCode"))
                .put("Amount", String.format("%.2f", amount(payment.getString("Amount")))).put("Time", payment.optString("PaymentDate", now()))
                .put("Type", topUp ? TOP_UP_TYPES.getOrDefault(payment.getString("Method"), 1) : 2).put("Balance", String.format("%.2f", balance)).put("ItemName", payment.getString("ItemName"))
                .put("ServiceProvider", payment.getString("Method").toUpperCase()));
        return true;
    }

    private static double amount(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A child's payments: under its ePayment account, or on the child where it has none. */
    private static JSONArray payments(JSONObject child) {
        return child.has("payment") ? child.optJSONObject("payment").optJSONArray("Payments") : child.optJSONArray("Payments");
    }

    /** A new unpaid payment of the child, kept with its payments. */
    private JSONObject open(JSONObject child, String amount, String method, int paymentId, String itemName) throws JSONException {
        JSONObject held = child.has("payment") ? child.getJSONObject("payment") : child;
        JSONArray payments = held.optJSONArray("Payments");
        if (payments == null) held.put("Payments", payments = new JSONArray());
        JSONObject payment = new JSONObject().put("UniqueCode", String.format("PAY%06d", nextCode++))
                .put("StudentID", child.getInt("IntranetUserID")).put("Amount", amount).put("Method", method)
                .put("PaymentID", paymentId).put("ItemName", itemName).put("Status", "unpaid");
        payments.put(payment);
        return payment;
    }

    /** The payment of that code among the parent's children, or null. */
    private static JSONObject payment(JSONObject parent, String uniqueCode) throws JSONException {
        JSONArray children = parent.getJSONArray("children");
        for (int c = 0; c < children.length(); c++) {
            JSONArray payments = payments(children.getJSONObject(c));
            for (int i = 0; payments != null && i < payments.length(); i++) {
                if (payments.getJSONObject(i).getString("UniqueCode").equals(uniqueCode)) return payments.getJSONObject(i);
            }
        }
        return null;
    }

    /** The gateway's page of a payment, where the payer would pay. */
    private static String payUrl(SchoolServer server, JSONObject school, JSONObject payment) throws JSONException {
        return server.intranetUrl(school) + "paygateway/pay.php?UniqueCode=" + payment.getString("UniqueCode");
    }

    private static JSONObject result(JSONObject methodResult) throws JSONException {
        return new JSONObject().put("ErrorCode", 0).put("MethodResult", methodResult);
    }

    private static JSONObject refused(String code) throws JSONException {
        return new JSONObject().put("ErrorCode", code);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
