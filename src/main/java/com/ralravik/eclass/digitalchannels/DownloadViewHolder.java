/*
 * Caches the views of one download row, its title, progress bar, action button, progress and speed
 * texts and image, by looking each up once in the constructor so an adapter can bind them
 * directly.
 */
package com.ralravik.eclass.digitalchannels;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralravik.eclass.R;

public final class DownloadViewHolder extends ViewHolder {
    public final TextView titleView;
    public final ProgressBar progressBar;
    public final Button actionButton;
    public final TextView progressText;
    public final TextView downloadSpeedText;
    public final ImageView imageView;

    /**
     * Each id must exist in the row layout passed in; findViewById returns null for a missing one,
     * leaving that final field null.
     */
    public DownloadViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        actionButton = (Button) itemView.findViewById(R.id.btn_action);
        progressText = (TextView) itemView.findViewById(R.id.tv_progress);
        downloadSpeedText = (TextView) itemView.findViewById(R.id.tv_download_speed);
        imageView = (ImageView) itemView.findViewById(R.id.image_view);
    }
}
