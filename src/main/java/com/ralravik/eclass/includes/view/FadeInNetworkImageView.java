package com.ralravik.eclass.includes.view;

import com.android.volley.toolbox.ImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Handles fetching an image from a URL as well as the life-cycle of the
 * associated request.
 */
public class FadeInNetworkImageView extends NetworkImageView {

    public boolean useLocalBitmap;
    public Bitmap localBitmap;

    public FadeInNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A call to setImageUrl clears the local-bitmap flag, so a later layout no longer reapplies the local
     * image over the one loaded from the URL.
     */
    @Override
    public void setImageUrl(String url, ImageLoader imageCache) {
        useLocalBitmap = false;
        super.setImageUrl(url, imageCache);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The local bitmap is applied again after every layout.
        if (useLocalBitmap) {
            setImageBitmap(localBitmap);
        }
    }

    /**
     * Each call fades the image in from transparent over 250 ms, and that includes every reapply
     * from onLayout.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        final Drawable placeholder = new ColorDrawable(getResources().getColor(android.R.color.transparent));
        final Drawable newImage = new BitmapDrawable(getContext().getResources(), bitmap);
        final TransitionDrawable td = new TransitionDrawable(new Drawable[]{placeholder, newImage});
        setImageDrawable(td);
        td.setCrossFadeEnabled(true);
        td.startTransition(250);
    }

    public void setLocalImageBitmap(Bitmap bitmap) {
        // A null bitmap leaves the flag as it was. If the flag was already set, the null bitmap is
        // then applied on the next layout.
        if (bitmap != null) {
            useLocalBitmap = true;
        }
        localBitmap = bitmap;
        // Requesting layout triggers onLayout, which applies the bitmap.
        requestLayout();
    }

}
