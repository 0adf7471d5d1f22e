/*
 * Looks up a grid cell's views once by id, so PhotoGridAdapter2.bindItem can set the image, title,
 * date, play icon and selection state on each rebind without searching the layout again. An id
 * missing from the inflated layout leaves its field null.
 */
package com.ralravik.eclass.digitalchannels;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.view.FadeInNetworkImageView;

final public class PhotoViewHolder3 extends ViewHolder {
    public final RelativeLayout container;
    public final FadeInNetworkImageView photoImage;
    public final TextView titleView;
    public final TextView dateView;
    public final ImageView playIcon;
    public final ImageView selectButton;
    /**
     * Shown over cells that cannot be picked in selection mode.
     */
    public final View selectedOverlay;

    public PhotoViewHolder3(View view) {
        super(view);

        container = view.findViewById(R.id.rl_photo_container);
        photoImage = view.findViewById(R.id.iv_photo_image);
        titleView = view.findViewById(R.id.tv_photo_title);
        dateView = view.findViewById(R.id.tv_photo_date);
        playIcon = view.findViewById(R.id.iv_play_icon);
        selectButton = view.findViewById(R.id.iv_select_button);
        selectedOverlay = view.findViewById(R.id.selected_overlay);
    }
}
