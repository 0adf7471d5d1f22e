/*
 * Holds the photo and title views of one class homework image row, which HomeworkAdapter fills for
 * kind 6 items.
 */
package com.ralravik.eclass.homework;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravik.eclass.R;

public final class PhotoViewHolder extends ViewHolder {
    public final ImageView photoView;
    public final TextView titleView;

    public PhotoViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_homework_today_photo_title);
        photoView = itemView.findViewById(R.id.iv_homework_today_photo);
    }
}
