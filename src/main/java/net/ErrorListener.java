package net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A request failure that only needs noting, chosen by kind. Kind 6: DateEventService's request for
 * the school calendar failed; the stored events and cycle days stay as they are.
 */
public final class ErrorListener implements Response.ErrorListener {
    public final int kind;

    public ErrorListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (kind) {
            case 6:
                Log.w("DateEventService", "calendar request failed", error);
                return;
            default:
                return;
        }
    }
}
