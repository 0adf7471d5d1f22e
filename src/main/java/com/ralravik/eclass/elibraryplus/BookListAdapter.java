/*
 * Binds one of three library lists into a RecyclerView, chosen once by listType: 0 shows borrowed
 * books from Event items, 1 shows penalties from Schedule items, and any other value shows book
 * requests from Report items. onCreateViewHolder inflates the layout and holder for that type, and
 * onBindViewHolder casts to the same holder and model, so items must hold only the model class
 * that matches listType. Each row resolves a cover URL against appConfig's intranet URL, maps a
 * status string to a localized label and colour, and sets a ClickHandler on the card. The owner
 * must set items, context and appConfig before rows are bound.
 */
package com.ralravik.eclass.elibraryplus;

import app.background.ClickHandler;
import app.background.ViewUtils;
import app.media.TextBuilder;
import app.model.Event;
import app.model.Report;
import app.model.Schedule;
import app.model.SchoolInfo;
import app.net.ToolbarHelper;

import app.audio.AudioPlayer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralravik.eclass.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public final class BookListAdapter
        extends RecyclerView.Adapter implements Filterable {
    /**
     * Fixed at construction; every switch in this class branches on it, and RecyclerView view
     * types are not used.
     */
    public final int listType;

    public BookListAdapter(int saved) {
        listType = saved;
    }

    /**
     * Rows are counted and bound from this list, not from filteredItems; BorrowedBooksFragment
     * hands in its own list by reference.
     */
    public ArrayList items;
    public SchoolInfo appConfig;
    public Context context;

    /**
     * Not read by this class's own methods; the owning fragment sets it up together with filter.
     */
    public ArrayList filteredItems;
    public Filter filter;

    public Fragment fragment;

    @Override
    public final int getItemCount() {
        // Every list type counts items, so the row count ignores whatever filteredItems holds.
        switch (this.listType) {
            case 0:
                return this.items.size();
            case 1:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (this.listType) {
            case 0:
                String borrowDate;
                String dueDate;

                // The cast holds because onCreateViewHolder builds a BorrowedItemHolder whenever
                // listType is 0.
                BorrowedItemHolder h = (BorrowedItemHolder) holder;

                Event i = (Event) this.items.get(position);

                // A new formatter for each bind, in the device locale, giving a four-digit year,
                // then a two-digit month and a two-digit day, joined by dashes.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // The borrow date is taken from the Event's endDate and the due date from its
                // startDate; neither is null-checked in this branch.
                borrowDate = sdf.format(i.endDate);
                dueDate = sdf.format(i.startDate);

                String imgUrl = "";

                String trimmedUrl;
                // Any notes value containing "http" (which also covers "https") is used as the URL
                // unchanged; anything else is treated as a path and appended to the intranet URL
                // after ViewUtils.substringTrimEnd(1, 0, ...). For example, notes "covers/12.jpg"
                // becomes that processed prefix followed by "covers/12.jpg".
                if (!i.notes.contains("https") && !i.notes.contains("http")) {
                    trimmedUrl = ViewUtils.substringTrimEnd(1, 0, this.appConfig.intranetUrl);
                    imgUrl = new StringBuilder(trimmedUrl).append(i.notes).toString();
                } else {
                    imgUrl = i.notes;
                }

                // Defaults for a location that matches no known status: an empty label and black
                // text.
                String statusLabel = "";
                int dueDateColor = R.color.black;
                int statusColor = R.color.black;

                int statusType;
                // The server status string is first mapped to a small code so the label and colour
                // choice below is a plain int switch; switching on a null String throws, so
                // location must be set.
                switch (i.location) {
                    case "loaned":
                        statusType = 0;
                        break;
                    case "overdue":
                        statusType = 1;
                        break;
                    case "reserved_by_other":
                        statusType = 2;
                        break;
                    case "can_renew":
                        statusType = 3;
                        break;
                    case "no_renewal_allowed":
                        statusType = 4;
                        break;
                    case "reached_renewal_limit":
                        statusType = 5;
                        break;
                    default:
                        statusType = -1;
                        break;
                }
                // Only overdue turns the due date red (absent_color); can_renew colours its label
                // with outing_color, the other known statuses use gray.
                switch (statusType) {
                    case 0:
                        statusLabel = this.context.getString(R.string.loaned);
                        dueDateColor = R.color.black;
                        statusColor = R.color.gray;
                        break;
                    case 1:
                        statusLabel = this.context.getString(R.string.overdue);
                        dueDateColor = R.color.absent_color;
                        statusColor = R.color.absent_color;
                        break;
                    case 2:
                        statusLabel = this.context.getString(R.string.reserved_by_others);
                        dueDateColor = R.color.black;
                        statusColor = R.color.gray;
                        break;
                    case 3:
                        statusLabel = this.context.getString(R.string.can_renew);
                        dueDateColor = R.color.black;
                        statusColor = R.color.outing_color;
                        break;
                    case 4:
                        statusLabel = this.context.getString(R.string.no_renewal_allowed);
                        dueDateColor = R.color.black;
                        statusColor = R.color.gray;
                        break;
                    case 5:
                        statusLabel = this.context.getString(R.string.reached_renewal_limit);
                        dueDateColor = R.color.black;
                        statusColor = R.color.gray;
                        break;
                    default:
                        dueDateColor = R.color.black;
                        statusColor = R.color.black;
                        break;
                }

                h.titleView.setText(i.owner);
                h.borrowDateView.setText(borrowDate);
                h.dueDateView.setText(dueDate);
                // getColor takes the resource id chosen above, so dueDateColor and statusColor
                // must remain colour resource ids, not ARGB values.
                h.dueDateView.setTextColor(context.getResources().getColor(dueDateColor));

                // The Event's capacity field fills the renew-count view; for example, 2 shows as
                // "2".
                String renewCount = String.valueOf(i.capacity);
                h.renewCountView.setText(renewCount);

                h.statusView.setText(statusLabel);
                h.statusView.setTextColor(context.getResources().getColor(statusColor));

                // The cover is fetched through the imageLoader of
                // AudioPlayer.getInstance(context).
                h.bookImageView.setImageUrl(imgUrl, AudioPlayer.getInstance(this.context).imageLoader);

                // Clicks go to ClickHandler with this adapter, the bound Event and code 14; the
                // penalty and request rows pass 15 and 16.
                h.cardView.setOnClickListener(new ClickHandler(this, i, 14));

                return;
            case 1:
                String returned_date;
                String due_date;

                BorrowedBookViewHolder bh = (BorrowedBookViewHolder) holder;

                Schedule s = (Schedule) this.items.get(position);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // Unlike the borrowed rows, null dates are allowed here and show as empty text.
                returned_date = (s.endDate != null) ? simpleDateFormat.format(s.endDate) : "";
                due_date = (s.startDate != null) ? simpleDateFormat.format(s.startDate) : "";

                String mgUrl = "";

                String substringTrimEnd;
                // Same URL rule as the borrowed rows: values containing "http" are used unchanged,
                // anything else is appended to the processed intranet URL.
                if (!s.notes.contains("https") && !s.notes.contains("http")) {
                    substringTrimEnd = ViewUtils.substringTrimEnd(1, 0, this.appConfig.intranetUrl);
                    mgUrl = new StringBuilder(substringTrimEnd).append(s.notes).toString();
                } else {
                    mgUrl = s.notes;
                }

                // location is compared with "LOST"; any other value is spliced into the overdue
                // template at the "|-day-|" placeholder, so "5" replaces that placeholder with 5.
                String overDueDays = s.location;
                String reason = (overDueDays.equals("LOST")) ? this.context.getString(R.string.lost) : this.context.
                        getString(R.string.overdue_for_days).replace("|-day-|", overDueDays);

                // The fine comes from latitude and is shown with one decimal in the device locale:
                // 12.0f gives "$12.0", or "$12,0" in a locale that uses a decimal comma.
                float fineAmount = s.latitude;
                String fine = String.format(Locale.getDefault(), "%.1f", fineAmount);

                bh.titleText.setText(s.owner);
                bh.returnDateText.setText(returned_date);
                bh.dueDateText.setText(due_date);

                bh.outstandingPenaltyText.setText("$" + fine);
                // The penalty text is red (absent_color) whatever the amount.
                int color = this.context.getResources().getColor(R.color.absent_color);
                bh.outstandingPenaltyText.setTextColor(color);

                bh.reasonText.setText(reason);

                bh.bookImage.setImageUrl(mgUrl, AudioPlayer.getInstance(this.context).imageLoader);

                bh.cardView.setOnClickListener(new ClickHandler(this, s, 15));

                return;
            default:
                String date;

                BookRequestViewHolder rh = (BookRequestViewHolder) holder;

                // Any listType other than 0 or 1 lands here and binds Report rows.
                Report re = (Report) this.items.get(position);
                SimpleDateFormat sDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                date = sDF.format(re.date);

                String tUrl = "";

                String sTE;
                // Same URL rule, applied to the Report's description.
                if (!re.description.contains("https") && !re.description.contains("http")) {
                    sTE = ViewUtils.substringTrimEnd(1, 0, this.appConfig.intranetUrl);
                    tUrl = new StringBuilder(sTE).append(re.description).toString();
                } else {
                    tUrl = re.description;
                }

                String status = re.place;
                String processedStatus = "";
                int statusColor2 = R.color.black;

                // Only READY and WAITING get a label; any other place leaves the status text empty
                // and black, and a null place throws in the switch.
                switch (status) {
                    case "READY":
                        processedStatus = this.context.getString(R.string.book_ready);
                        statusColor2 = R.color.outing_color;
                        break;
                    case "WAITING":
                        processedStatus = this.context.getString(R.string.book_waiting);
                        statusColor2 = R.color.gray;
                        break;
                    default:
                        statusColor2 = R.color.black;
                        break;
                }

                rh.titleText.setText(re.owner);

                rh.statusText.setText(processedStatus);
                rh.statusText.setTextColor(context.getResources().getColor(statusColor2));

                rh.requestDateText.setText(date);

                rh.bookImage.setImageUrl(tUrl, AudioPlayer.getInstance(this.context).imageLoader);

                rh.cardView.setOnClickListener(new ClickHandler(this, re, 16));
                return;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int noOfEvents) {
        View v;

        switch (this.listType) {
            case 0:
                v = ToolbarHelper.inflateView(parent, R.layout.elibrary_plus_borrowed_item, parent, false);
                return new BorrowedItemHolder(v);
            case 1:
                v = ToolbarHelper.inflateView(parent, R.layout.elibrary_plus_penalty_item, parent, false);
                return new BorrowedBookViewHolder(v);
            default:
                v = ToolbarHelper.inflateView(parent, R.layout.elibrary_plus_reserved_item, parent, false);
                return new BookRequestViewHolder(v);
        }
    }

    @Override
    public final Filter getFilter() {
        switch (this.listType) {
            case 0:
                return this.filter;
            case 1:
                return this.filter;
            default:
                return this.filter;
        }
    }
}
