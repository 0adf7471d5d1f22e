package com.ralravik.eclass.digitalchannels;

import J1.w0_2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravik.eclass.includes.view.FadeInNetworkImageView;

public final class AlbumViewHolder extends w0_2 {

    public FadeInNetworkImageView photoImage;

    public TextView titleText;

    public TextView descriptionText;

    public ImageView statusIcon;

    public AlbumViewHolder(View itemView) {
        super(itemView);

    }

}
