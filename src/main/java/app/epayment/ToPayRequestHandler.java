/*
 * Listens to a payment-record request. An error stops the refresh indicator and shows a long
 * network-error toast, and a response is decrypted and followed by fetchRecords.
 */
package app.epayment;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralravik.eclass.R;

import org.json.JSONObject;

public final class ToPayRequestHandler
    implements Response.Listener, Response.ErrorListener
{

    public final PaymentRecordFragment fragment;

    public ToPayRequestHandler(PaymentRecordFragment paymentrecordfragment)
    {
        fragment = paymentrecordfragment;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror)
    {
        volleyerror.toString();
        fragment.listView.onRefreshComplete();
        Toast.makeText(fragment.application, fragment.application.getString(R.string.internet_request_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(Object obj)
    {
        JSONObject jsonobject = (JSONObject)obj;
        // The decrypted text is discarded; fetchRecords runs for any response that arrives.
        fragment.requestQueue.decryptResponse(jsonobject).toString();
        fragment.fetchRecords();
    }
}
