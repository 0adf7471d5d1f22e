package app.schoolbus;

import android.os.AsyncTask;

import app.callback.MultiCallback;

import com.ralravik.eclass.eschoolbus.RidingRecordFragment;

import java.util.ArrayList;

/**
 * Shows riding records that have been parsed from the server's answer on the riding record screen
 * that the callback serves. Kind 1 replaces the screen's list with the records.
 */
public class RidingRecordTask extends AsyncTask<Void, Void, ArrayList> {

    public final MultiCallback callback;
    public final ArrayList records;
    public final int kind;

    public RidingRecordTask(MultiCallback callback, ArrayList records, int kind) {
        this.callback = callback;
        this.records = records;
        this.kind = kind;
    }

    @Override
    protected ArrayList doInBackground(Void... params) {
        return new ArrayList(records);
    }

    @Override
    protected void onPostExecute(ArrayList result) {
        RidingRecordFragment fragment = (RidingRecordFragment) callback.target;
        if (kind == 1) {
            fragment.items.clear();
        }
        fragment.items.addAll(result);
        fragment.adapter.notifyDataSetChanged();
        RidingRecordFragment.updateEmptyState(fragment);
    }
}
