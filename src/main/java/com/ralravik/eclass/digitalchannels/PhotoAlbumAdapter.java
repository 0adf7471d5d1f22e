/*
 * Supplies one section of a sectioned list for photo albums: a title header, album rows, and a
 * footer. The base class receives the three layouts, and this adapter creates and binds the
 * matching holders. getContentCount and bindItem both read items, so the row count and the bound
 * rows always come from the same list. Filtering is done by a ModeFilter built over this adapter.
 */
package com.ralravik.eclass.digitalchannels;

import app.background.ModeFilter;
import app.holder.MultiActionClickListener;
import com.android.volley.toolbox.ImageLoader;
import app.model.Album;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import app.section.PlainViewHolder;
import app.section.ListSection;

import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import com.ralravik.eclass.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public final class PhotoAlbumAdapter extends ListSection implements Filterable {
    public final String baseUrl;
    public final ImageLoader imageLoader;
    public PhotoClickListener listener;
    /**
     * Both fields start as the same list object. originalItems keeps that reference, while items
     * is the one that getContentCount and bindItem read and that may be replaced.
     */
    public final ArrayList originalItems;
    public ArrayList items;
    public final String sectionTitle;

    public PhotoAlbumAdapter(ArrayList itemList, String imagePrefix, ImageLoader imageLoader, String sectionTitle) {
        // The middle value 0 is the footer layout passed to the base class.
        super(R.layout.dc2_photo_grid_section_header, 0, R.layout.dc2_album_list_item);
        this.originalItems = this.items = itemList;
        this.baseUrl = imagePrefix;
        this.imageLoader = imageLoader;
        this.sectionTitle = sectionTitle;
    }

    @Override
    public final ViewHolder createFooterHolder(View view) {
        return new PlainViewHolder(view);
    }

    @Override
    public final ViewHolder createHeaderHolder(View headerView) {
        return new TitleViewHolder(headerView);
    }

    @Override
    public final int getContentCount() {
        return items.size();
    }


    @Override
    public final ViewHolder createItemHolder(View itemView) {
        return new PhotoViewHolder(itemView);
    }

    @Override
    public final void bindHeader(ViewHolder headerHolder) {
        TitleViewHolder header = (TitleViewHolder) headerHolder;
        header.titleView.setText(this.sectionTitle);
    }

    @Override
    public final void bindItem(ViewHolder holder, int position) {
        PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
        // Dates are shown as four-digit year, two-digit month and two-digit day, joined by
        // hyphens.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        final Album photo = (Album) items.get(position);
        final String title = photo.title;
        String date = dateFormat.format(photo.dateInput);
        // The URL is plain concatenation with no separator added: prefix "p/" and path "c.jpg"
        // give "p/c.jpg".
        final String imageUrl = baseUrl + photo.coverPhotoPath;

        photoHolder.titleText.setText(title);
        photoHolder.subtitleText.setText(date);
        photoHolder.imageView.setImageUrl(imageUrl, imageLoader);
        // A new listener is made on each bind and carries the album of this row, so a recycled row
        // always reports its current album.
        photoHolder.containerLayout.setOnClickListener(new MultiActionClickListener(1, PhotoAlbumAdapter.this, photo));
    }

    @Override
    public final Filter getFilter() {
        // Each call returns a new filter in mode 6 over this adapter.
        return new ModeFilter(this, 6);
    }
}
