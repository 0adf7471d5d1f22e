package app.callback;

import android.widget.ImageView;

import app.callback2.StatusCallback;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bumptech.glide.Glide;

/**
 * The home header's answer to SchoolImageLoader (kind 24): the school's banner goes into the
 * banner view through Volley's image loader, and the school badge into the header icon.
 */
public final class CreationExtras implements StatusCallback {
    public final int kind;
    /** The section that asked (HomeHeaderSection). */
    public final Object owner;
    public final NetworkImageView bannerView;
    public final ImageLoader imageLoader;
    public final ImageView iconView;

    public CreationExtras(int kind, Object owner, NetworkImageView bannerView, ImageLoader imageLoader, ImageView iconView) {
        this.kind = kind;
        this.owner = owner;
        this.bannerView = bannerView;
        this.imageLoader = imageLoader;
        this.iconView = iconView;
    }

    @Override
    public void onEvent(String bannerUrl, String badgeUrl, String websiteUrl) {
        if (bannerView != null && !bannerUrl.isEmpty()) {
            bannerView.setImageUrl(bannerUrl, imageLoader);
        }
        if (iconView != null && !badgeUrl.isEmpty()) {
            Glide.with(iconView.getContext()).load(badgeUrl).into(iconView);
        }
    }

    @Override
    public void onFinish() {
    }
}
