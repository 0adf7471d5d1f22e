/*
 * Caches every view of the home header row, each found once by id when the holder is built. These
 * are the toolbar, banner, portrait and its border card, name, class and identity lines,
 * navigation icon and subtitle, and the arrival and leave time and status views.
 * HomeHeaderSection.bindItem writes to them. A header layout that lacks an id leaves that field
 * null, so a bind may use only the views its layout has.
 */
package app.home;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.view.FadeInNetworkImageView;

public final class HomeHeaderViewHolder extends ViewHolder {
    public final Toolbar toolbar;
    public final FadeInNetworkImageView bannerImageView;
    public final ImageView portraitImageView;
    public final TextView attendStatusTextView;
    public final TextView leaveStatusTextView;
    public final TextView nameTextView;
    public final TextView classTextView;
    /**
     * The card around the portrait; bindItem shows or hides the whole card instead of only the
     * image.
     */
    public final CardView studentImageBorder;
    public final ImageView navHeaderIconImageView;
    public final TextView identityTextView;
    public final TextView attendTimeTextView;
    public final TextView leaveTimeTextView;
    public final TextView navSubtitleTextView;

    public HomeHeaderViewHolder(View view) {
        super(view);
        toolbar = view.findViewById(R.id.toolbar);
        bannerImageView = view.findViewById(R.id.banner_image_view);
        portraitImageView = view.findViewById(R.id.portrait_image_view);
        nameTextView = view.findViewById(R.id.name_text_view);
        classTextView = view.findViewById(R.id.class_text_view);
        identityTextView = view.findViewById(R.id.tv_identity);
        attendTimeTextView = view.findViewById(R.id.attend_time_text_view);
        leaveTimeTextView = view.findViewById(R.id.leave_time_text_view);
        attendStatusTextView = view.findViewById(R.id.attend_status_text_view);
        leaveStatusTextView = view.findViewById(R.id.leave_status_text_view);
        studentImageBorder = view.findViewById(R.id.student_image_border_card);
        navHeaderIconImageView = view.findViewById(R.id.nav_header_icon_image_view);
        navSubtitleTextView = view.findViewById(R.id.nav_subtitle_text_view);
    }
}
