/*
 * Row holder for the borrowed-books list: it looks up the card, five text views and the cover
 * image once, when BookListAdapter creates a type-0 row from the elibrary_plus_borrowed_item
 * layout, so binding only sets values. The casts require those ids to be TextViews and a
 * FadeInNetworkImageView in that layout.
 */
package com.ralravik.eclass.elibraryplus;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.view.FadeInNetworkImageView;

public final class BorrowedItemHolder
        extends RecyclerView.ViewHolder {
    public final FadeInNetworkImageView bookImageView;

    public final View cardView;
    public final TextView borrowDateView, dueDateView, renewCountView, statusView, titleView;

    public BorrowedItemHolder(View v) {
        super(v);

        cardView = v.findViewById(R.id.card_view);

        titleView = (TextView) v.findViewById(R.id.title_text_view);
        borrowDateView = (TextView) v.findViewById(R.id.borrow_date_text_view);
        dueDateView = (TextView) v.findViewById(R.id.due_date_text_view);
        renewCountView = (TextView) v.findViewById(R.id.renew_count_text_view);
        statusView = (TextView) v.findViewById(R.id.status_text_view);

        bookImageView = (FadeInNetworkImageView) v.findViewById(R.id.book_image_view);
    }

}
