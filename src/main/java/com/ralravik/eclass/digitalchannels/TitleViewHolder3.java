/*
 * Holds the header's single TextView, found once by id, so PhotoGridAdapter2.bindHeader can set
 * the title on each bind without another lookup.
 */
package com.ralravik.eclass.digitalchannels;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.TextView;

import com.ralravik.eclass.R;

/**
 * Header row whose text is set from PhotoGridAdapter2.title.
 */
public final class TitleViewHolder3 extends ViewHolder {
    public final TextView titleView;

    public TitleViewHolder3(View view) {
        super(view);
        titleView = view.findViewById(R.id.title_text_view);
    }
}
