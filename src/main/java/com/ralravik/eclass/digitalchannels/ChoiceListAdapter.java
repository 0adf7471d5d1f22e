/*
 * Displays a list of text choices and marks the one at selectedIndex with a visible check image
 * and the action bar color. Each row view is built or recycled through a holder kept in its tag.
 * Each row's click is passed to an ActionClickListener made from the row position, the number 2
 * and this adapter. The items list must be filled before the list first asks for rows.
 */
package com.ralravik.eclass.digitalchannels;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.album.AlbumPickerState;
import app.background.ActionClickListener;
import app.net.ToolbarHelper;

import com.ralravik.eclass.R;

import java.util.ArrayList;

public final class ChoiceListAdapter extends BaseAdapter {
    /**
     * Only the row whose position equals this value is drawn as chosen. A value outside the list
     * marks no row.
     */
    public int selectedIndex;
    public AlbumPickerState listener;
    public ArrayList items;

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        AlbumCellHolder albumCellHolder;
        // A row is inflated only when no view is recycled. Keeping the holder in the tag lets
        // reused rows skip findViewById.
        if (view == null) {
            View itemView = ToolbarHelper.inflate(viewGroup, R.layout.fragment_dc2_dialog_list_item, viewGroup, false);
            AlbumCellHolder albumCellHolder2 = new AlbumCellHolder();
            albumCellHolder2.titleView = (TextView) itemView.findViewById(R.id.tv_title);
            albumCellHolder2.checkedView = (ImageView) itemView.findViewById(R.id.iv_checked);
            itemView.setTag(albumCellHolder2);
            albumCellHolder = albumCellHolder2;
            view = itemView;
        } else {
            albumCellHolder = (AlbumCellHolder) view.getTag();
        }
        // Every entry in items must be a String, or this cast fails.
        albumCellHolder.titleView.setText((String) this.items.get(position));
        // With selectedIndex 1, row 1 shows the check, while rows 0 and 2 hide it with INVISIBLE.
        // INVISIBLE keeps the image's space, so titles stay aligned.
        if (position == this.selectedIndex) {
            albumCellHolder.checkedView.setVisibility(View.VISIBLE);
            albumCellHolder.titleView.setTextColor(viewGroup.getContext().getColor(R.color.actionbar_color));
        } else {
            albumCellHolder.checkedView.setVisibility(View.INVISIBLE);
            albumCellHolder.titleView.setTextColor(viewGroup.getContext().getColor(R.color.black));
        }
        // The listener is replaced on every bind, so a recycled view reports its current position
        // and not an earlier one.
        ActionClickListener actionClickListener = new ActionClickListener(position, 2, this);
        view.setOnClickListener(actionClickListener);
        return view;
    }
}
