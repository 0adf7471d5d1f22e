// Stand-in for the Alipay SDK's BizContext (R8-minified as Q2.b_2; the SDK is not served): the
// context a payment runs in, which its statistics are reported against.
package Q2;

import android.content.Context;

public class b_2 {
    public Context context;

    public b_2(Context context) {
        this.context = context;
    }
}
