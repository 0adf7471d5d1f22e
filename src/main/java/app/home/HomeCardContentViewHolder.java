/*
 * Caches the views of one content row of a home card, the clickable card and two text views, found
 * once by id when the holder is built so each bind skips the lookups.
 */
package app.home;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.TextView;

public final class HomeCardContentViewHolder extends ViewHolder {
    public final View cardView;
    public final TextView titleTextView;
    public final TextView dateTextView;

    public HomeCardContentViewHolder(View view) {
        super(view);
        cardView = view.findViewById(com.ralravik.eclass.R.id.card_view);
        titleTextView = view.findViewById(com.ralravik.eclass.R.id.title_text_view);
        dateTextView = view.findViewById(com.ralravik.eclass.R.id.date_text_view);
    }
}
