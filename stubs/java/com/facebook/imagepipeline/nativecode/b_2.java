// Stand-in for an R8-merged holder of static helpers that the minifier placed under Fresco's
// package as com.facebook.imagepipeline.nativecode.b_2 (Fresco has no such class): the Alipay SDK's
// (not served) "u_oi" value of a payment request, the calling app's package name; and a clamp
// used by the reader's page slider.
package com.facebook.imagepipeline.nativecode;

import android.content.Context;

import app.payment.PaymentContext;

public final class b_2 {
    public static String c(PaymentContext request, Context context) {
        return context == null ? "" : context.getPackageName();
    }

    /** The value kept within [min, max]. */
    public static float h(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
