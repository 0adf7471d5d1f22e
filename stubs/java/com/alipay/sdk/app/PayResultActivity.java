// Stand-in for the Alipay SDK's PayResultActivity (com.alipay.sdk, not served): the SDK's payment
// result screen. The stand-in shows nothing; the app only finishes it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayResultActivity extends Activity {
}
