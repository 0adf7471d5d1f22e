package app.picker;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * The choices of a one-column pick list (e.g. the rapid test results of ApplyTemperatureFragment),
 * one plain text row each, for the fragment that shows the list.
 */
public final class RecordArrayAdapter extends ArrayAdapter<String> {

    public final Fragment fragment;

    public RecordArrayAdapter(Fragment fragment, Context context, List<String> items) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.fragment = fragment;
    }
}
