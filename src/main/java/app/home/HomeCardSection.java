/*
 * Presents one home card as a list section: a header with title and icon, one row per record in
 * the given list, and a plain footer. The three layouts passed to the parent pick the views, the
 * create methods wrap them in the matching holders, and the bind methods fill those holders. The
 * header card and each row get click listeners that carry this section, and each row's listener
 * also carries its own record.
 */
package app.home;

import app.background.ClickHandler;

import app.holder.MultiActionClickListener;

import app.model.BaseRecord;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.section.ListSection;
import app.section.PlainViewHolder;

import android.content.Context;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class HomeCardSection extends ListSection {
    public final SimpleDateFormat dateFormat;
    public final Context context;
    public final String title;
    public final int iconRes;
    public final List items;
    public final int sectionId;
    public ProgressTask footerListener;
    public HeaderClickListener headerListener;

    public HomeCardSection(Context context, String title, int iconRes, List items, int sectionId) {
        // Layouts are passed in header, footer, content order; each is paired below with the
        // holder whose ids it must contain.
        super(com.ralravik.eclass.R.layout.home_card_header, com.ralravik.eclass.R.layout.home_card_footer, com.ralravik.eclass.R.layout.home_card_content);
        this.context = context;
        this.title = title;
        this.iconRes = iconRes;
        this.items = items;
        this.sectionId = sectionId;
        // One formatter per section, reused for every row; a timestamp prints as a four-digit
        // year, two-digit month and two-digit day joined by hyphens.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.TRADITIONAL_CHINESE);
    }

    @Override
    public final int getContentCount() {
        // The row count is the record count, and the positions given to bindItem index into this
        // same list.
        return this.items.size();
    }

    @Override
    public final ViewHolder createFooterHolder(View view) {
        return new PlainViewHolder(view);
    }

    @Override
    public final ViewHolder createHeaderHolder(View view) {
        return new HomeCardHeaderViewHolder(view);
    }

    @Override
    public final ViewHolder createItemHolder(View view) {
        return new HomeCardContentViewHolder(view);
    }

    @Override
    public final void bindHeader(ViewHolder rawHolder) {
        HomeCardHeaderViewHolder holder = (HomeCardHeaderViewHolder) rawHolder;
        String title = this.title;
        holder.titleTextView.setText(title);
        int iconRes = this.iconRes;
        holder.iconImageView.setImageResource(iconRes);

        ClickHandler clickListener = new ClickHandler(this, 24);

        holder.cardView.setOnClickListener(clickListener);
        // The "more" label takes the action bar color resource each time the header binds.
        int actionBarColor = this.context.getResources().getColor(com.ralravik.eclass.R.color.actionbar_color);
        holder.moreTextView.setTextColor(actionBarColor);
    }

    @Override
    public final void bindItem(ViewHolder rawHolder, int position) {
        HomeCardContentViewHolder holder = (HomeCardContentViewHolder) rawHolder;
        List items = this.items;
        // Every element must be a BaseRecord, since the cast fails on any other type.
        BaseRecord item = (BaseRecord) items.get(position);
        String title = item.name;
        holder.titleTextView.setText(title);
        SimpleDateFormat dateFormat = this.dateFormat;
        Date timestamp = item.timestamp;
        String dateString = dateFormat.format(timestamp);
        holder.dateTextView.setText(dateString);

        MultiActionClickListener clickListener = new MultiActionClickListener(8, this, item);

        holder.cardView.setOnClickListener(clickListener);
    }
}
