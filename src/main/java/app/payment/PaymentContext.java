package app.payment;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** One payment SDK request: the calling context, its link token and user id, and its log events. */
public final class PaymentContext {
    public final Context context;
    public String linkToken = "";
    public String userPi;
    public final List<String> events = new ArrayList<>();

    public PaymentContext(Context context) {
        this.context = context;
    }
}
