/*
 * Caches the views of a home card's header row: its clickable card, title, icon and "more" label.
 * They are found once by id when the holder is built, and HomeCardSection.bindHeader later fills
 * them and sets the click and text color.
 */
package app.home;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class HomeCardHeaderViewHolder extends ViewHolder {
    public final View cardView;
    public final TextView titleTextView;
    public final ImageView iconImageView;
    public final TextView moreTextView;

    public HomeCardHeaderViewHolder(View view) {
        super(view);
        cardView = view.findViewById(com.ralravik.eclass.R.id.card_view);
        titleTextView = view.findViewById(com.ralravik.eclass.R.id.title_text_view);
        iconImageView = view.findViewById(com.ralravik.eclass.R.id.icon_image_view);
        moreTextView = view.findViewById(com.ralravik.eclass.R.id.more_text_view);
    }
}
