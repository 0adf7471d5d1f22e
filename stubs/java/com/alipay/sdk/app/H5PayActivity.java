// Stand-in for the Alipay SDK's H5 pay window (com.alipay.sdk.app.H5PayActivity, a manifest
// activity of the SDK, not served). Nothing is paid here: it only closes again.
package com.alipay.sdk.app;

import android.app.Activity;

public class H5PayActivity extends Activity {
}
