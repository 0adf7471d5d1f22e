/*
 * Shows one titled section of Photo items in a sectioned grid. Each row loads its image from
 * baseUrl plus the photo's filePath, and video rows also show a play icon. When selectionEnabled
 * is on, rows whose type may be downloaded show a check mark in the selected or unselected state,
 * and the other rows show an overlay instead. toggleSelection adds or removes a photo in
 * selectedItems, and the owning fragment reads that list to build download requests and replaces
 * it when selection ends.
 */
package com.ralravik.eclass.digitalchannels;

import com.android.volley.toolbox.ImageLoader;
import app.ralrovio.ClickListener;
import app.model.Photo;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import app.section.ListSection;
import app.section.PlainViewHolder;

import android.view.View;
import android.widget.ImageView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.view.FadeInNetworkImageView;

import java.util.ArrayList;

public final class PhotoGridAdapter extends ListSection {

    /**
     * The list is used by reference: getContentCount returns its size and bindItem reads it by
     * position, so it may hold only Photo objects and must not change size without the adapter
     * being notified.
     */
    public final ArrayList items;
    public final String baseUrl;
    public final ImageLoader imageLoader;
    public final boolean allowPhoto, allowVideo;
    public final String title;

    public PhotoListFragment owner;
    /**
     * Photos picked while selection is on. Membership uses ArrayList.contains, so Photo.equals
     * decides what counts as the same photo.
     */
    public ArrayList selectedItems = new ArrayList<Photo>();
    /**
     * While false, bindItem hides both the check and the overlay on every row, whatever is in
     * selectedItems.
     */
    public boolean selectionEnabled = false;

    public PhotoGridAdapter(ArrayList items, String baseUrl, ImageLoader imageLoader, String title, boolean allowPhoto, boolean allowVideo) {
        super(R.layout.dc2_photo_grid_section_header, 0, R.layout.dc2_photo_grid_item);

        this.allowPhoto = allowPhoto;
        this.allowVideo = allowVideo;
        this.items = items;
        this.baseUrl = baseUrl;
        this.imageLoader = imageLoader;
        this.title = title;
    }

    @Override
    public final int getContentCount() {
        return items.size();
    }

    @Override
    public final ViewHolder createFooterHolder(View view) {
        return new PlainViewHolder(view);
    }

    @Override
    public final ViewHolder createHeaderHolder(View view) {
        return new TitleViewHolder2(view);
    }

    @Override
    public final ViewHolder createItemHolder(View view) {
        return new PhotoViewHolder2(view);
    }

    @Override
    public final void bindHeader(ViewHolder holder) {

        TitleViewHolder2 viewHolder = (TitleViewHolder2) holder;
        viewHolder.titleView.setText(title);

    }

    @Override
    public final void bindItem(ViewHolder holder, int position) {
        Photo photo = (Photo) items.get(position);
        // Plain concatenation with no separator added: baseUrl B and filePath "a/1.jpg" give B +
        // "a/1.jpg".
        String imagePath = baseUrl + photo.filePath;
        PhotoViewHolder2 photoViewHolder = (PhotoViewHolder2) holder;

        FadeInNetworkImageView photoView = photoViewHolder.photoView;
        photoView.setImageUrl(imagePath, imageLoader);

        ImageView selectCheckView = photoViewHolder.selectCheckView;
        View selectedOverlayView = photoViewHolder.selectedOverlayView;
        if (!selectionEnabled) {
            selectCheckView.setVisibility(View.GONE);
            selectedOverlayView.setVisibility(View.GONE);

        } else {
            // A row gets a check only when its type is allowed, for example a "Photo" row with
            // allowPhoto true. A disallowed type, or any type other than "Photo" or "Video", shows
            // the overlay instead and hides the check.
            if (allowPhoto && photo.type.equals("Photo")) {
                selectCheckView.setVisibility(View.VISIBLE);
                selectedOverlayView.setVisibility(View.GONE);
            } else if (allowVideo && photo.type.equals("Video")) {
                selectCheckView.setVisibility(View.VISIBLE);
                selectedOverlayView.setVisibility(View.GONE);
            } else {
                selectCheckView.setVisibility(View.GONE);
                selectedOverlayView.setVisibility(View.VISIBLE);
            }

            // The check image is set even when the check is hidden, so it is already correct if
            // visibility changes on a later bind.
            if (selectedItems.contains(photo)) {
                selectCheckView.setImageResource(R.drawable.checked_p);
            } else {
                selectCheckView.setImageResource(R.drawable.check);
            }
        }

        ImageView playIconView = photoViewHolder.playIconView;
        // INVISIBLE rather than GONE keeps the icon's space in the layout for non-video rows.
        if (photo.type.equals("Video"))
            playIconView.setVisibility(View.VISIBLE);
        else
            playIconView.setVisibility(View.INVISIBLE);

        // A new listener is made on every bind, so a recycled view always carries the photo of the
        // row it now shows.
        photoView.setOnClickListener(new ClickListener(this, photoViewHolder, photo, 3));
    }

    /**
     * Photos of a type whose download is not allowed are left unchanged. Any other photo is added
     * if absent and removed if present. A type other than "Photo" or "Video" passes both guards
     * and can be toggled.
     */
    public final void toggleSelection(Photo photo) {

        if (photo.type.equals("Video") && !allowVideo)
            return;
        else if (photo.type.equals("Photo") && !allowPhoto)
            return;

        if (!selectedItems.contains(photo))
            selectedItems.add(photo);
        else
            selectedItems.remove(photo);
    }
}
