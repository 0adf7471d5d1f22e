package payorder;

import com.ralravik.eclass.paymentByTng.Base64Util;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Builds the Alipay order string that ToPayFragment.launchPayment hands to the Alipay app, signed
 * with the merchant's private key (RSA with SHA-1, Base64 PKCS#8 key as the school's reply gives
 * it), in the form key="value"&amp;...&amp;sign="..."&amp;sign_type="RSA".
 */
public final class PayOrderSigner {

    private PayOrderSigner() {
    }

    public static String buildSignedPayOrder(String partner, String sellerId, String tradeNo, String subject,
            String totalFee, String notifyUrl, String timeout, String body, String privateKey) {
        String order = "partner=\"" + partner + "\""
                + "&seller_id=\"" + sellerId + "\""
                + "&out_trade_no=\"" + tradeNo + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + totalFee + "\""
                + "&notify_url=\"" + notifyUrl + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\""
                + "&it_b_pay=\"" + timeout + "\"";
        String sign = sign(order, privateKey);
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return order + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
    }

    /** The Base64 RSA/SHA-1 signature of content; null when the key can't be read. */
    public static String sign(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64Util.decode(privateKey));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            return Base64Util.encode(signature.sign());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
