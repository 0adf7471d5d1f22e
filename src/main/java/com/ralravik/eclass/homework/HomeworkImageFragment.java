/*
 * Shows one homework image in a zoomable view. onCreate copies the "imagePath" argument into
 * imagePath, and onCreateView later hands that path to Glide, which decodes it as a bitmap and
 * places it in the touch image view.
 */
package com.ralravik.eclass.homework;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.view.TouchImageViewForGlide;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public class HomeworkImageFragment extends base.BaseFragment {
    public String imagePath;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // imagePath stays null when the fragment has no arguments, and onCreateView loads
            // whatever it holds.
            imagePath = args.getString("imagePath");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ehomework_image, container, false);
        TouchImageViewForGlide imageView = rootView.findViewById(R.id.iv_touch_image_view);
        // Load the image as a bitmap into the zoomable image view
        RequestManager requestManager = Glide.with(getContext());
        // Building as a bitmap makes Glide decode a bitmap for the zoomable view rather than a
        // drawable.
        RequestBuilder<Bitmap> request = requestManager.asBitmap().load(imagePath)
                .placeholder(R.drawable.icon_photo_album_loading)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).dontAnimate();
        // DiskCacheStrategy.NONE means nothing is written to or read from Glide's disk cache, so
        // each new view decodes the image from imagePath again, and the placeholder shows until
        // the bitmap is set.
        request.into(new com.bumptech.glide.request.target.BitmapImageViewTarget(imageView));
        return rootView;
    }
}
