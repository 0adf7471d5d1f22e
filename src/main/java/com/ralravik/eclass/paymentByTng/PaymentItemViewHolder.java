/*
 * Caches the views of one payment-method row: its clickable container, its icon, its amount, and a
 * text view that PaymentMethodAdapter uses for the optional fee note rather than the method's
 * name.
 */
package com.ralravik.eclass.paymentByTng;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravik.eclass.R;

public final class PaymentItemViewHolder extends ViewHolder {
    public final RelativeLayout containerLayout;
    public final TextView titleView;
    public final ImageView iconView;
    public final TextView amountView;

    public PaymentItemViewHolder(View itemView) {
        super(itemView);
        this.containerLayout = itemView.findViewById(R.id.container_layout);
        this.titleView = itemView.findViewById(R.id.title_text_view);
        this.iconView = itemView.findViewById(R.id.title_image_view);
        this.amountView = itemView.findViewById(R.id.amount_text_view);
    }

}
