/*
 * Caches the views of one borrowed-book row so an adapter can fill a recycled row without
 * searching the layout again: title, return date, due date, outstanding penalty, reason, the cover
 * image, and the card container.
 */
package com.ralravik.eclass.elibraryplus;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.TextView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.view.FadeInNetworkImageView;

public final class BorrowedBookViewHolder extends ViewHolder {
    public final View cardView;
    public final TextView titleText, returnDateText, dueDateText, outstandingPenaltyText, reasonText;
    public final FadeInNetworkImageView bookImage;

    public BorrowedBookViewHolder(View v) {
        super(v);
        // The card is kept as a plain View, so it needs no cast; the text and image lookups below
        // are cast and fail at creation if the layout disagrees.
        cardView = v.findViewById(R.id.card_view);
        titleText = (TextView) v.findViewById(R.id.title_text_view);
        returnDateText = (TextView) v.findViewById(R.id.return_date_text_view);
        dueDateText = (TextView) v.findViewById(R.id.due_date_text_view);
        outstandingPenaltyText = (TextView) v.findViewById(R.id.outstanding_penalty_text_view);
        reasonText = (TextView) v.findViewById(R.id.reason_text_view);
        bookImage = (FadeInNetworkImageView) v.findViewById(R.id.book_image_view);
    }
}
