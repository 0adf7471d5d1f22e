/*
 * Holds the single image view of an image message row, null until the creating code assigns it.
 */
package app.groupmessage;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;

public final class ImageMessageViewHolder2 extends ViewHolder {
    public ImageView imageView;

    public ImageMessageViewHolder2(View itemView) {
        super(itemView);
    }
}
