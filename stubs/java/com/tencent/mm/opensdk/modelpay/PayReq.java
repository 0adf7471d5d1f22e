// Stand-in for the WeChat Open SDK's PayReq (com.tencent.mm.opensdk): the fields of a WeChat Pay
// order that the app fills in before sending it.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
