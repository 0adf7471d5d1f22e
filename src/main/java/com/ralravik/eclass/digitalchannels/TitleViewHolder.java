/*
 * Holds the title text view of a list header row.
 */
package com.ralravik.eclass.digitalchannels;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.TextView;

import com.ralravik.eclass.R;

public final class TitleViewHolder extends ViewHolder {
    public final TextView titleView;

    public TitleViewHolder(View view) {
        super(view);
        // The header layout must contain a TextView with this id.
        titleView = (TextView) view.findViewById(R.id.title_text_view);
    }
}
