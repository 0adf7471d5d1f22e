/*
 * Binds one section of a photo grid: a title header and one cell per Photo. Each cell shows the
 * image loaded from baseUrl plus the photo's file path, the title, the date, and a play icon for
 * videos. In selection mode a cell also shows a check button if its type may be picked, or an
 * overlay if not. Every cell's click is forwarded to owner.
 */
package com.ralravik.eclass.digitalchannels;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import app.section.ListSection;
import app.section.PlainViewHolder;
import app.model.Photo;
import com.android.volley.toolbox.ImageLoader;

import android.view.View;

import com.ralravik.eclass.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Section adapter with one title header and one cell per entry in items. The owner sets all
 * fields before the list is laid out.
 */
final public class PhotoGridAdapter2 extends ListSection {
    public PhotoListFragment owner;
    public ArrayList items;
    public String title;
    public ImageLoader imageLoader;

    /**
     * These decide which types can be picked while selectionEnabled is true and are ignored
     * otherwise.
     */
    public boolean allowPhoto;
    public boolean allowVideo;
    public boolean selectionEnabled;
    public String baseUrl;
    public ArrayList selectedItems;

    @Override
    public int getContentCount() {
        // items must be set before layout. The position in bindItem indexes this same
        // list.
        return items.size();
    }

    @Override
    public ViewHolder createFooterHolder(View view) {
        return new PlainViewHolder(view);
    }

    @Override
    public ViewHolder createHeaderHolder(View view) {
        return new TitleViewHolder3(view);
    }

    @Override
    public ViewHolder createItemHolder(View view) {
        return new PhotoViewHolder3(view);
    }

    @Override
    public void bindHeader(ViewHolder holder) {
        TitleViewHolder3 titleViewHolder = (TitleViewHolder3) holder;
        titleViewHolder.titleView.setText(this.title);
    }

    @Override
    public void bindItem(ViewHolder itemViewHolder, int position) {
        PhotoViewHolder3 holder = (PhotoViewHolder3) itemViewHolder;

        // Dates are shown as a four-digit year, then a two-digit month and day, joined by hyphens.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Photo photo = (Photo) items.get(position);
        // Plain string concatenation, so baseUrl must already end where filePath begins.
        final String url = baseUrl + photo.filePath;
        holder.photoImage.setImageUrl(url, imageLoader);
        holder.titleView.setText(photo.title);
        holder.dateView.setText(sdf.format(photo.dateInput));
        if (photo.type.equals("Video")) {
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the cell layout.
            holder.playIcon.setVisibility(View.INVISIBLE);
        }

        // A disallowed type, or any type other than "Photo" and "Video", falls into the last
        // branch: no button and the overlay shown.
        if (selectionEnabled) {
            if (allowPhoto && photo.type.equals("Photo")) {
                holder.selectButton.setVisibility(View.VISIBLE);
                holder.selectedOverlay.setVisibility(View.GONE);
            } else if (allowVideo && photo.type.equals("Video")) {
                holder.selectButton.setVisibility(View.VISIBLE);
                holder.selectedOverlay.setVisibility(View.GONE);
            } else {
                holder.selectButton.setVisibility(View.GONE);
                holder.selectedOverlay.setVisibility(View.VISIBLE);
            }
            // selectedItems is read only in selection mode, so it must be non-null whenever
            // selectionEnabled is true. The check relies on Photo equality through contains.
            if (selectedItems.contains(photo)) {
                holder.selectButton.setImageResource(R.drawable.checked_p);
            } else {
                holder.selectButton.setImageResource(R.drawable.check);
            }
        } else {
            holder.selectButton.setVisibility(View.GONE);
            holder.selectedOverlay.setVisibility(View.GONE);
        }

        // A new listener is made on every bind, so a recycled holder always reports the photo it
        // currently shows.
        PhotoClickListener2 listener = new PhotoClickListener2(PhotoGridAdapter2.this, holder, photo);
        holder.container.setOnClickListener(listener);
    }

    public PhotoGridAdapter2(int headerLayoutId, int itemLayoutId) {
        super(headerLayoutId, 0, itemLayoutId);
    }
}
