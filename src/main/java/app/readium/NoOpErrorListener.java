package app.readium;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.datatransport.runtime.time.Clock;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.json.JSONObject;

/**
 * Small stateless callbacks merged into one class, told apart by kind.
 * <ul>
 * <li>2, 9, 19, 28: error listeners of requests whose failure needs no more than a log line
 * (account sync of AccountFragment, TNG gateway of ToPayFragment, group list of
 * GroupMessageListFragment, home feed of HomeFragment).</li>
 * <li>20, 21, 22: listeners of the group message requests of ShapeAppearanceBuilder (the error
 * log upload and its companions); the answer and any error are only logged.</li>
 * <li>5: the wall clock of the event store.</li>
 * <li>11: the barcode writer of BarcodeDialog.</li>
 * </ul>
 */
public final class NoOpErrorListener implements Response.Listener<JSONObject>, Response.ErrorListener, Clock {

    public final int kind;

    public NoOpErrorListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResponse(JSONObject response) {
        response.toString();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.toString();
    }

    /** Kind 5: the current wall-clock time in milliseconds. */
    @Override
    public long getTime() {
        return System.currentTimeMillis();
    }

    /**
     * Kind 11: encodes contents as a one-row barcode at least width wide. format counts the
     * barcode formats from 1 (5 is CODE_128), as OutlinedHelpers.barcodeFormatName names them.
     */
    public BitMatrix encode(int format, int width, String contents) throws WriterException {
        BarcodeFormat barcodeFormat = BarcodeFormat.values()[format - 1];
        return new MultiFormatWriter().encode(contents, barcodeFormat, width, 1);
    }
}
