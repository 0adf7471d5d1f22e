/*
 * Field-only holder for the views of one reprint-card row. It covers the photo, names, class
 * number, dates, reference number, reason, recipient, shipping and fee fields, payment details,
 * status icon and bar, and the cancel and pay buttons. It has no behaviour of its own; the code
 * that fills and reads it sets each field itself, and any field left unset stays null.
 */
package reprint.card;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravik.eclass.includes.view.FadeInNetworkImageView;

public final class ReprintCardViewHolder {
   public ImageButton cancelButton;
   public TextView shippingAddressTitleView;
   public TextView statusWording;
   public Button payButton;
   public LinearLayout paymentDateLayout;
   public FadeInNetworkImageView portraitView;
   public TextView engNameView;
   public TextView chiNameView;
   public TextView applicationDateView;
   public TextView classNoView;
   public LinearLayout referenceNoLayout;
   public TextView reprintReasonView;
   public LinearLayout recipientNameLayout;
   public TextView recipientNameView;
   public LinearLayout recipientPhoneLayout;
   public TextView recipientPhoneView;
   public LinearLayout shippingDistrictLayout;
   public TextView shippingDistrictView;
   public LinearLayout shippingLayout;
   public TextView shippingAddressView;
   public LinearLayout paymentMethodLayout;
   public TextView paymentDateView;
   public LinearLayout shippingFeeLayout;
   public TextView referenceNoView;
   public ImageView statusIcon;
   public ImageView topStatusBar;
   public TextView shippingMethodView;
   public TextView shippingFeeView;
   public TextView replacementFeeView;
   public TextView totalFeeView;
   public RelativeLayout paymentInfoLayout;
   public ImageView paymentMethodImage;
}
