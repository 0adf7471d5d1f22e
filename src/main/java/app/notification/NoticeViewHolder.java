/*
 * Plain holder for the views of one notice row, grouping its layouts, avatar and icons, action
 * buttons and text fields in public fields with no logic of its own.
 */
package app.notification;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Every field starts null; code reading one must have assigned it first, since nothing here fills
 * them.
 */
public final class NoticeViewHolder {
    public RelativeLayout headerLayout;
    public RelativeLayout contentLayout;
    public RelativeLayout footerLayout;
    public LinearLayout buttonBar;
    public LinearLayout attachmentLayout;
    public LinearLayout actionLayout;
    public NetworkImageView avatarImage;
    public ImageView attachmentIcon;
    public ImageView iconImage;
    public Button starButton;
    public Button pinButton;
    public Button shareButton;
    public Button moreButton;
    public Button replyButton;
    public Button markReadButton;
    public Button deleteButton;
    public Button confirmButton;
    public TextView titleText;
    public TextView subtitleText;
    public TextView bodyText;
    public TextView dateText;
    public TextView fileNameText;

    public NoticeViewHolder() {
    }
}
