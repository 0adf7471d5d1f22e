/*
 * Handles the reply to a Volley request made for ToPayFragment. On success it decrypts the
 * response through the fragment's db and then reloads the payment list with fetchPaymentList. On
 * failure it stops the pull-to-refresh indicator and shows a long toast with the internet request
 * error string.
 */
package app.epayment;

import com.android.volley.Response;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import org.json.JSONObject;


public final class BalanceRequestListener
					implements Response.Listener,
							Response.ErrorListener {

	public final ToPayFragment fragment;

	public BalanceRequestListener(ToPayFragment owner) {
		fragment = owner;
	}


	@Override
	public void onResponse(Object object) {

		JSONObject response = (JSONObject) object;
		JSONObject jsonResponseObj = fragment.db.decryptResponse(response);
		jsonResponseObj.toString();
		String logTag = MyApplication.logTag;
		
		fragment.fetchPaymentList();		
		
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		error.toString();
		String logTag = MyApplication.logTag;
		fragment.listView.onRefreshComplete();
		Context context = fragment.app;
		Toast.makeText(context,
				context.getString(R.string.internet_request_error), Toast.LENGTH_LONG)
				.show();
	}

}
