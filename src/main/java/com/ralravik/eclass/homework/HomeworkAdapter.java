/*
 * Binds a mixed list of homework notices and class homework photos to a RecyclerView. Each item is
 * a BaseRecord whose kind picks the row: kind 6 uses the photo layout, and every other kind uses
 * the homework layout. onBindViewHolder fills only kinds 3 and 6. Taps go through
 * ItemClickListener to the fragment's openItem, so fragment should be set before rows are tapped.
 * The items list is the caller's own list, so the caller refills it and calls
 * notifyDataSetChanged.
 */
package com.ralravik.eclass.homework;

import app.background.ModeFilter;

import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.model.BaseRecord;
import app.model.Notification2;
import app.model.NoticeEntry;
import app.model2.AppUtils;
import app.data.AppDataHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.ralravik.eclass.R;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class HomeworkAdapter extends RecyclerView.Adapter<ViewHolder> implements Filterable {

    /**
     * HomeworkFragment sets this after construction, which is why ItemClickListener checks it for
     * null.
     */
    public HomeworkFragment fragment;
    public Context context;
    public ArrayList items;
    public ArrayList allItems;
    public ModeFilter filter;

    public HomeworkAdapter(ArrayList items, Context context) {
        allItems = new ArrayList();
        filter = new ModeFilter(this, 11);
        this.items = items;
        this.context = context;
        // allItems is a copy taken at construction. Later changes to items do not reach it; the list
        // load (BackgroundTask 14) refills both.
        allItems.addAll(items);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Kind 3 and any unlisted kind map to view type 0 (homework row); only kind 6 maps to 1
        // (photo row).
        int kind = ((BaseRecord) items.get(position)).kind;
        if (kind == 3) {
            return 0;
        } else if (kind == 6) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public final void onBindViewHolder(ViewHolder itemViewHolder, int position) {
        BaseRecord item = (BaseRecord) items.get(position);
        int kind = item.kind;
        Context context = this.context;
        if (kind == 3) {
            HomeworkViewHolder viewHolder = (HomeworkViewHolder) itemViewHolder;
            NoticeEntry hwItem = (NoticeEntry) item;
            String dueDateText = hwItem.targetType;
            // The subject text comes from dateEndText when the app language is en and from
            // dateStartText otherwise.
            String subjectName = AppUtils.getAppLanguage().equals("en") ?
                                 hwItem.dateEndText :
                                 hwItem.dateStartText;
            // An empty subject collapses the view with setHeight(0), which fixes both the minimum
            // and maximum height at zero. The else branch resets both bounds because a recycled
            // holder may still carry that collapse.
            if (subjectName.isEmpty()) {
                viewHolder.subjectView.setHeight(0);
            } else {
                viewHolder.subjectView.setMinHeight(0);
                viewHolder.subjectView.setMaxHeight(Integer.MAX_VALUE);
                viewHolder.subjectView.setText(subjectName);
                // The background colour is derived from dateEndText whatever the app language, so
                // a subject gets the same colour in both languages.
                int colorId = AppUtils.getMaterialColor(AppUtils.sumCharCodes(hwItem.dateEndText));
                viewHolder.subjectView.setBackgroundResource(colorId);
            }
            viewHolder.titleView.setText(hwItem.name);
            String content = hwItem.noticeNumber;
            // Visibility is set on both branches so that a recycled row does not keep the state of
            // its previous item.
            if (content.isEmpty()) {
                viewHolder.contentView.setVisibility(View.GONE);
            } else {
                viewHolder.contentView.setVisibility(View.VISIBLE);
                viewHolder.contentView.setText(content);
            }
            String workloadUnit;
            float workload = hwItem.progress;
            // A zero or negative workload hides the text and its icon. Otherwise the unit is
            // plural only above 1, so 9 shows > 8 hours, 3.0 shows 3 hours, 2.5 shows 2.5 hours, 1
            // shows 1 hour and 0.5 shows 0.5 hour.
            if (workload <= 0) {
                viewHolder.workloadView.setVisibility(View.GONE);
                viewHolder.workloadIconView.setVisibility(View.GONE);
            } else {
                viewHolder.workloadView.setVisibility(View.VISIBLE);
                viewHolder.workloadIconView.setVisibility(View.VISIBLE);
                if (workload > 1) {
                    workloadUnit = context.getString(R.string.hours);
                } else {
                    workloadUnit = context.getString(R.string.hour);
                }
                if (workload > 8) {
                    viewHolder.workloadView.setText("> 8" + " " + workloadUnit);
                } else if (workload % 1 == 0) {
                    viewHolder.workloadView.setText(String.format("%.0f", workload) + " " + workloadUnit);
                } else {
                    viewHolder.workloadView.setText(String.valueOf(workload) + " " + workloadUnit);
                }
            }
            // This pattern parses only the leading yyyy-MM-dd part of a longer timestamp, so
            // re-formatting drops any time part. A ParseException leaves the empty string, and the
            // date view then shows nothing.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String today = sdf.format(new Date()).toString();
            String startDate = "";
            String dueDate = "";
            try {
                Date startDateSource = sdf.parse(hwItem.signUrl);
                startDate = sdf.format(startDateSource).toString();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                // The all-zero timestamp is not parsed; it is shown as 0000-00-00.
                if (!dueDateText.equals("0000-00-00 00:00:00")) {
                    Date dueDateSource = sdf.parse(dueDateText);
                    dueDate = sdf.format(dueDateSource).toString();
                } else {
                    dueDate = "0000-00-00";
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A date equal to today's formatted date is shown as the today string instead of the
            // number.
            if (startDate.equals(today)) {
                viewHolder.startDateView.setText(R.string.today);
            } else {
                viewHolder.startDateView.setText(startDate);
            }
            if (dueDate.equals(today)) {
                viewHolder.dueDateView.setText(R.string.today);
            } else {
                viewHolder.dueDateView.setText(dueDate);
            }
            // The listener captures this row's item, so each bind replaces the listener left by
            // the previous item on a recycled view.
            ItemClickListener itemClickListener = new ItemClickListener(this, item, 0);
            viewHolder.layout.setOnClickListener(itemClickListener);
        } else if (kind == 6) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) itemViewHolder;
            Notification2 imagePath = (Notification2) item;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String today = sdf.format(new Date());
            // message holds a yyyy-MM-dd date here. Today's date gives the class_log_today title,
            // and any other date is put in front of class_log.
            if (today.equals(imagePath.message)) {
                viewHolder.titleView.setText(context.getString(R.string.class_log_today));
            } else {
                viewHolder.titleView.setText(imagePath.message + " " + context.getString(R.string.class_log));
            }
            // title is the image source. DiskCacheStrategy.NONE keeps Glide from using its disk
            // cache for it, and dontAnimate drops the load animation on recycled rows.
            Glide
                    .with(context)
                    .load(imagePath.title)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .into(viewHolder.photoView);
            ItemClickListener itemClickListener = new ItemClickListener(this, item, 1);
            viewHolder.photoView.setOnClickListener(itemClickListener);
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // getItemViewType only returns 0 or 1, so one of these two branches is always taken for
        // types it produced.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ehomework_list_item_2, parent, false);
            return new HomeworkViewHolder(view);
        }
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_hw_image, parent, false);
            return new PhotoViewHolder(view);
        }
        return null;
    }

    @Override
    public final Filter getFilter() {
        return filter;
    }
}
