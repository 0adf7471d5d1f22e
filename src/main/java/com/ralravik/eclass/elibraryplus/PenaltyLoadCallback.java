/*
 * Volley callbacks for a penalty request: the JSON response is handed to SyncTask code 7. On error
 * it prints the trace and, when loader.penaltyFragment holds an OutstandingPenaltyFragment, reruns
 * BackgroundTask code 10, stops the refresh spinner and calls updateOverallPenalty.
 */
package com.ralravik.eclass.elibraryplus;

import com.android.volley.Response;
import app.background.BackgroundTask;
import app.background.SyncTask;

import reprint.card.ReprintHistoryViewHolder;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class PenaltyLoadCallback
        implements Response.Listener, Response.ErrorListener {

    public final ReprintHistoryViewHolder loader;

    public PenaltyLoadCallback(ReprintHistoryViewHolder loader) {
        this.loader = loader;
    }


    @Override
    public void onResponse(Object response) {
        new SyncTask(7, PenaltyLoadCallback.this, (JSONObject) response).execute(new String[0]);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();

        OutstandingPenaltyFragment act = (OutstandingPenaltyFragment) (this.loader.penaltyFragment);
        // The fragment field may be unset, and then the error path does nothing beyond logging.
        if (act != null) {
            (new BackgroundTask(act, 10)).execute(new Void[0]);
            act.swipeRefreshLayout.setRefreshing(false);
            act.updateOverallPenalty();
        }
    }

}
