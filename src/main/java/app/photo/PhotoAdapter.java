package app.photo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.holder.MultiActionClickListener;
import app.model.Photo;

import com.android.volley.toolbox.ImageLoader;
import com.ralravik.eclass.R;
import com.ralravik.eclass.digitalchannels.PhotoViewHolder3;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The recommended photos of the digital channel, one row each: thumbnail (urlPrefix + filePath),
 * title, date and a play mark on videos. A tap opens the photo viewer through the fragment
 * (MultiActionClickListener kind 2). photos is the fragment's own list, refilled in place.
 */
public final class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder3> {
    public ArrayList photos;
    public String urlPrefix;
    public ImageLoader imageCache;
    public Object fragment;

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public PhotoViewHolder3 onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dc2_album_photo_list_item, parent, false);
        return new PhotoViewHolder3(view);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder3 holder, int position) {
        Photo photo = (Photo) photos.get(position);
        holder.photoImage.setImageUrl(urlPrefix + photo.filePath, imageCache);
        holder.titleView.setText(photo.title);
        holder.dateView.setText(photo.dateInput == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(photo.dateInput));
        holder.playIcon.setVisibility(photo.type.equals("Video") ? View.VISIBLE : View.INVISIBLE);
        // No selection on this list.
        holder.selectButton.setVisibility(View.GONE);
        holder.selectedOverlay.setVisibility(View.GONE);
        holder.container.setOnClickListener(new MultiActionClickListener(2, this, photo));
    }
}
