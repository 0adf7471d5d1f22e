package com.ralravik.eclass.enotice;

import com.android.volley.Response;

import com.android.volley.VolleyError;

import org.json.JSONObject;

// Reloads the notice list once a refresh response arrives; on a list request error it only notifies the pager.
public final class NoticeListRequestListener implements Response.Listener, Response.ErrorListener {
	public final NoticeListFragment fragment;

	public NoticeListRequestListener( NoticeListFragment fragment ) {
		this.fragment = fragment;
	}

	/**
	 * Any successful response reloads the list; the decrypted body is not inspected, so a gateway
	 * error reply still triggers the reload.
	 */
	@Override
	public void onResponse( Object obj ) {
		JSONObject response = (JSONObject) obj;
		NoticeListFragment fragment = this.fragment;

		String decryptedResponse = fragment.requestSigner.decryptResponse( response )
			.toString();


		fragment.loadNotices();
	}

	/**
	 * An error does not reload. The pager is notified, and its getItemPosition reruns each tab's
	 * background task.
	 */
	@Override
	public void onErrorResponse( VolleyError error ) {

		NoticeListFragment.notifyParentAdapter( fragment );
	}
}
