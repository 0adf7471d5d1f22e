/*
 * Looks up the four views of one grid item once, when the holder is created, so that
 * PhotoGridAdapter.bindItem can set the image, the play icon and the selection state without
 * searching the layout again.
 */
package com.ralravik.eclass.digitalchannels;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.view.FadeInNetworkImageView;

public final class PhotoViewHolder2 extends ViewHolder {

    public final FadeInNetworkImageView photoView;
    public final ImageView playIconView;
    public final ImageView selectCheckView;
    /**
     * Shown over rows whose type may not be downloaded while selection is on.
     */
    public final View selectedOverlayView;

    public PhotoViewHolder2(View view) {
        super(view);
        photoView = view.findViewById(R.id.image_view);
        playIconView = view.findViewById(R.id.play_icon_image_view);
        selectCheckView = view.findViewById(R.id.iv_select_button);
        selectedOverlayView = view.findViewById(R.id.selected_overlay);
    }
}
