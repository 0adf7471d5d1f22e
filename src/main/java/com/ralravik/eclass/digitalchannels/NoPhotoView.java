/*
 * Custom RelativeLayout that inflates view_no_photo into itself as its content; the
 * context-and-attributes constructor is the one the inflater calls when the view is declared in an
 * XML layout.
 */
package com.ralravik.eclass.digitalchannels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ralravik.eclass.R;

public class NoPhotoView extends RelativeLayout {

    public NoPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         inflater.inflate(R.layout.view_no_photo, this, true);
    }

}
