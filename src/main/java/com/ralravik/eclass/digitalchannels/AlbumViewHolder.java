/*
 * Bundles an album row's photo, title, description and status icon views for a RecyclerView
 * adapter; the constructor only hands the row to ViewHolder, so whoever creates it assigns the
 * fields.
 */
package com.ralravik.eclass.digitalchannels;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravik.eclass.includes.view.FadeInNetworkImageView;

public final class AlbumViewHolder extends ViewHolder {

    public FadeInNetworkImageView photoImage;

    public TextView titleText;

    public TextView descriptionText;

    public ImageView statusIcon;

    public AlbumViewHolder(View itemView) {
        super(itemView);

    }

}
