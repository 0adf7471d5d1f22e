/*
 * Volley callbacks that BorrowedBooksFragment.onRefresh passes as the success listener for the
 * borrowed-books request; the JSON response goes to SyncTask code 6. The error path targets
 * loader.reservedFragment as a ReservedBooksFragment and, when that field is set, reruns
 * BackgroundTask code 11 and stops its refresh spinner.
 */
package com.ralravik.eclass.elibraryplus;

import com.android.volley.Response;
import app.background.BackgroundTask;
import app.background.SyncTask;

import reprint.card.ReprintHistoryViewHolder;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class BorrowedLoadCallback
        implements Response.Listener, Response.ErrorListener {

    public final ReprintHistoryViewHolder loader;

    public BorrowedLoadCallback(ReprintHistoryViewHolder loader) {
        this.loader = loader;
    }

    @Override
    public void onResponse(Object response) {
        new SyncTask(6, BorrowedLoadCallback.this, (JSONObject) response).execute(new String[0]);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        ReservedBooksFragment act = (ReservedBooksFragment) (loader.reservedFragment);
        if (act != null) {
            (new BackgroundTask(act, 11)).execute(new Void[0]);
            act.swipeRefreshLayout.setRefreshing(false);
        }
    }

}
