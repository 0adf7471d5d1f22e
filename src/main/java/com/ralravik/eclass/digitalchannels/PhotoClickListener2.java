package com.ralravik.eclass.digitalchannels;

import app.model.Photo;

import android.view.View;

/**
 * Click handler for one grid cell. It does nothing unless the adapter has an owner set.
 */
final public class PhotoClickListener2 implements View.OnClickListener {
    public final Photo photo;
    public final PhotoGridAdapter2 adapter;
    public final int position;

    public PhotoClickListener2(PhotoGridAdapter2 adapter, PhotoViewHolder3 holder, Photo photo) {
        this.adapter = adapter;
        this.photo = photo;
        // The position is taken when the listener is built at bind time, not when the click
        // happens.
        this.position = holder.getAdapterPosition();
    }

    @Override
    public void onClick(View view) {
        PhotoListFragment fragment = adapter.owner;
        if (fragment != null) {
            fragment.onPhotoClick(photo, position);
        }
    }
}
