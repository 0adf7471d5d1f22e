package app.groupmessage;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Immutable pair of a message view holder and its adapter position.
 * It listens to a sticker's image load and hides the holder's loading spinner once the load
 * ends, either way. Position 1 is the white (own) layout's FileMessageViewHolder2, 0 the green
 * layout's ImageMessageViewHolder.
 */
public final class ViewHolderPosition implements RequestListener<Drawable> {
    public final int position;
    public final MessageViewHolder2 holder;

    public ViewHolderPosition(MessageViewHolder2 holder, int position) {
        this.position = position;
        this.holder = holder;
    }

    private void hideProgress() {
        if (this.position == 1) {
            ((FileMessageViewHolder2) this.holder).progressBar.setVisibility(View.GONE);
        } else {
            ((ImageMessageViewHolder) this.holder).progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        hideProgress();
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        hideProgress();
        return false;
    }
}
