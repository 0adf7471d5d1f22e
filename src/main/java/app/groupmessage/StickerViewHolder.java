package app.groupmessage;

import app.recycler.ItemViewHolder;

import android.view.View;
import android.widget.ImageView;

/**
 * Sticker cell. selectedMark is shown only for the entry matching the adapter's selectedId.
 */
public final class StickerViewHolder extends ItemViewHolder {
    public ImageView stickerImage;
    public View selectedMark;

    public StickerViewHolder(View itemView) {
        super(itemView);
    }
}
