/*
 * Volley callbacks for the borrowed-books request; BorrowedBooksFragment.onRefresh registers this
 * class as the error listener. A response is handed to SyncTask code 8. An error prints its trace
 * and, when loader.dialog holds the fragment, reruns BackgroundTask code 9 and stops that
 * fragment's refresh spinner.
 */
package com.ralravik.eclass.elibraryplus;

import com.android.volley.Response;
import app.background.BackgroundTask;
import app.background.SyncTask;

import reprint.card.ReprintHistoryViewHolder;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class BorrowedFragmentCallback
        implements Response.ErrorListener, Response.Listener {

    public final ReprintHistoryViewHolder loader;

    public BorrowedFragmentCallback(ReprintHistoryViewHolder loader) {
        this.loader = loader;
    }

    @Override
    public void onResponse(Object response) {
        new SyncTask(8, BorrowedFragmentCallback.this, (JSONObject) response).execute(new String[0]);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        BorrowedBooksFragment act = (BorrowedBooksFragment) (this.loader.dialog);
        if (act != null) {
            (new BackgroundTask(act, 9)).execute(new Void[0]);
            act.swipeRefresh.setRefreshing(false);
        }
    }

}
