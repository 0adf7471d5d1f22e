/*
 * Holds one sticker cell's image and selection mark, both assigned by StickerCategoryAdapter when
 * it creates the holder.
 */
package app.groupmessage;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;

public final class StickerViewHolder extends ViewHolder {
    public ImageView stickerImage;
    public View selectedMark;

    public StickerViewHolder(View itemView) {
        super(itemView);
    }
}
