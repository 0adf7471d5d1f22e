/*
 * Builds one plain TextView row per item for a dropdown list, marking the row at selectedPosition
 * in bold; the list and the selection are fixed when the adapter is created.
 */
package dropdown;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of DropdownListActivity: one text row per item, the selected row in bold.
 */
public final class DropdownAdapter extends BaseAdapter {

    public final Context context;
    public final ArrayList items;
    public final int selectedPosition;

    public DropdownAdapter(Context context, ArrayList items, int selectedPosition) {
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused only when they are TextViews, so no new view is inflated on
        // each scroll.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 16 dp turned into pixels: at density 2.0 this gives 32 px on every side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        // Any item type works; a null item shows as the text "null".
        row.setText(String.valueOf(items.get(position)));
        // Set on every call, since a recycled row may still be bold from an earlier position.
        row.setTypeface(null, position == selectedPosition ? Typeface.BOLD : Typeface.NORMAL);
        return row;
    }
}
