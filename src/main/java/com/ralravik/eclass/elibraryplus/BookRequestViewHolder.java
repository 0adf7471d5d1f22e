/*
 * Holds the views of one book request row. They are looked up once when the holder is created, so
 * binding a recycled row needs no further findViewById calls.
 */
package com.ralravik.eclass.elibraryplus;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.TextView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.view.FadeInNetworkImageView;

public final class BookRequestViewHolder extends ViewHolder {
    public final View cardView;
    public final TextView titleText, requestDateText, statusText;
    public final FadeInNetworkImageView bookImage;

    public BookRequestViewHolder(View v) {
        super(v);
        cardView = v.findViewById(R.id.card_view);
        // Each cast assumes the row layout uses that widget type for the id; if it doesn't, a
        // ClassCastException is thrown when the holder is created.
        titleText = (TextView) v.findViewById(R.id.title_text_view);
        requestDateText = (TextView) v.findViewById(R.id.request_date_text_view);
        statusText = (TextView) v.findViewById(R.id.status_text_view);
        bookImage = (FadeInNetworkImageView) v.findViewById(R.id.book_image_view);
    }
}
