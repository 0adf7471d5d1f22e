/*
 * Holds the views of one album row: the clickable container, the network cover image, the title
 * and the subtitle (date).
 */
package com.ralravik.eclass.digitalchannels;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.view.FadeInNetworkImageView;

public final class PhotoViewHolder extends ViewHolder {
    public final RelativeLayout containerLayout;
    public final FadeInNetworkImageView imageView;
    public final TextView titleText;
    public final TextView subtitleText;

    public PhotoViewHolder(View view) {
        super(view);
        // The row layout must contain all four ids with these view types, or the casts fail.
        containerLayout = (RelativeLayout) view.findViewById(R.id.container_layout);
        imageView = (FadeInNetworkImageView) view.findViewById(R.id.image_view);
        titleText = (TextView) view.findViewById(R.id.title_text_view);
        subtitleText = (TextView) view.findViewById(R.id.subtitle_text_view);
    }
}
