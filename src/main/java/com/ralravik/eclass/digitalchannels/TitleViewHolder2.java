/*
 * Keeps the title TextView of a section header so that bindHeader can set the section title text.
 */
package com.ralravik.eclass.digitalchannels;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.TextView;

import com.ralravik.eclass.R;

public final class TitleViewHolder2 extends ViewHolder {

    public final TextView titleView;

    public TitleViewHolder2(View view) {
        super(view);

        titleView = view.findViewById(R.id.title_text_view);
    }
}
