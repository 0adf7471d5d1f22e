package reprint.card;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravik.eclass.includes.view.FadeInNetworkImageView;

/**
 * Holds the views of one reprint card row. It has no logic, and every field stays null until
 * something assigns it.
 */
public final class ReprintCardViewHolder {
   public ImageButton deleteButton;
   public TextView titleText;
   public TextView statusText;
   public Button actionButton;
   public LinearLayout detailLayout;
   public FadeInNetworkImageView photoView;
   public TextView nameText;
   public TextView schoolText;
   public TextView dateText;
   public TextView courseText;
   public LinearLayout remarkLayout;
   public TextView remarkText;
   public LinearLayout recipientLayout;
   public TextView recipientText;
   public LinearLayout phoneLayout;
   public TextView phoneText;
   public LinearLayout districtLayout;
   public TextView districtText;
   public LinearLayout addressLayout;
   public TextView addressText;
   public LinearLayout emailLayout;
   public TextView emailText;
   public LinearLayout footerLayout;
   public TextView footerText;
   public ImageView statusIcon;
   public ImageView photoIcon;
   public TextView methodText;
   public TextView fareText;
   public TextView detailText;
   public TextView amountText;
   public RelativeLayout footerContainer;
   public ImageView arrowIcon;
}
