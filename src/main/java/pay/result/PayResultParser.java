/*
 * Reads a payment result from an Intent's extras into resultCode after a signature check. The
 * constructor builds a map of six result fields, signs it with TypedHolder.signParams and compares
 * the output to the sign extra. A missing or empty sign, a mismatch or any exception while signing
 * sets resultCode to SS300 and returns. Otherwise resultCode takes the resultCode extra when that
 * extra is non-empty. A null intent, or the no-argument constructor, leaves resultCode null.
 */
package pay.result;

import app.holder.TypedHolder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;

import app.device.AppUtils2;

public final class PayResultParser {
    public String resultCode;

    public PayResultParser(Context context, Intent intent) {
        if (intent != null) {
            String sign = intent.getStringExtra("sign");
            boolean verified;
            // The result is trusted only if the signature matches the returned fields.
            if (!TextUtils.isEmpty(sign)) {
                String code = intent.getStringExtra("resultCode");
                String recurrentToken = intent.getStringExtra("recurrentToken");
                String merTradeNo = intent.getStringExtra("merTradeNo");
                String tradeNo = intent.getStringExtra("tradeNo");
                String tradeStatus = intent.getStringExtra("tradeStatus");
                String msg = intent.getStringExtra("msg");
                // Keys match the extra names, and a missing extra becomes an empty string, so the
                // map always holds all six keys.
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("resultCode", code == null ? "" : code);
                hashMap.put("recurrentToken", recurrentToken == null ? "" : recurrentToken);
                hashMap.put("merTradeNo", merTradeNo == null ? "" : merTradeNo);
                hashMap.put("tradeNo", tradeNo == null ? "" : tradeNo);
                hashMap.put("tradeStatus", tradeStatus == null ? "" : tradeStatus);
                hashMap.put("msg", msg == null ? "" : msg);
                TypedHolder holder = new TypedHolder(1, null, 14);
                try {
                    verified = sign.equals(holder.signParams(hashMap));
                }
                catch (Exception exception) {
                    verified = false;
                }
            } else {
                verified = false;
            }
            if (!verified) {
                this.resultCode = "SS300";
                AppUtils2.getMessage(context, "SS300");
                return;
            }
            // The extras are read again after the check, and only code changes state. An empty
            // resultCode extra therefore leaves resultCode null even when the signature matches.
            String code = intent.getStringExtra("resultCode");
            String recurrentToken = intent.getStringExtra("recurrentToken");
            String merTradeNo = intent.getStringExtra("merTradeNo");
            String tradeNo = intent.getStringExtra("tradeNo");
            String tradeStatus = intent.getStringExtra("tradeStatus");
            String msg = intent.getStringExtra("msg");
            if (!TextUtils.isEmpty(code)) {
                this.resultCode = code;
            }
            TextUtils.isEmpty(recurrentToken);
            TextUtils.isEmpty(merTradeNo);
            TextUtils.isEmpty(tradeNo);
            if (!TextUtils.isEmpty(tradeStatus) && !tradeStatus.equals("TRADE_FINISHED")
                    && !tradeStatus.equals("TRADE_CLOSED")) {
                tradeStatus.equals("WAIT_TO_PLAY");
            }
            TextUtils.isEmpty(msg);
        }
    }

    public PayResultParser() {
    }
}
