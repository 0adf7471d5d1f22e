/*
 * Holds the single text view of the payment dialog's section header, which PaymentMethodAdapter
 * fills with the prompt text.
 */
package com.ralravik.eclass.paymentByTng;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.TextView;

import com.ralravik.eclass.R;

public final class TitleViewHolder extends ViewHolder {
    public final TextView titleView;

    public TitleViewHolder(View itemView) {
        super(itemView);
        this.titleView = itemView.findViewById(R.id.title_text_view);
    }
}
