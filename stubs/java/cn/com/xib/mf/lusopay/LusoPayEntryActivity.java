// Stand-in for LusoPay's LusoPayEntryActivity (cn.com.xib.mf.lusopay, vendor SDK, not served
// here). The wallet hands its result to this activity; with no wallet there is no payment, so
// the stand-in reports the payment as not done (RESULT_CANCELED) and closes.
package cn.com.xib.mf.lusopay;

import android.app.Activity;
import android.os.Bundle;

public class LusoPayEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
