/*
 * Supplies the section header and one row per payment method for the payment dialog. Rows follow
 * the alphabetical order of the fee map's keys. Each row gets an icon chosen by method code, an
 * optional fee note and the fee amount. A tap is routed through a ClickHandler that carries the
 * row's method code.
 */
package com.ralravik.eclass.paymentByTng;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import app.section.ListSection;

import app.model2.AppUtils;
import app.review.ClickHandler;

import android.view.View;

import com.ralravik.eclass.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class PaymentMethodAdapter extends ListSection {
    public CallbackDispatcher listener;
    public final String title;
    public final HashMap paymentFees;
    public final HashMap showFees;

    @Override
    public final int getContentCount() {
        // One row per key in the fee map; keys present only in the show-fee map get no row.
        return paymentFees.size();
    }

    public PaymentMethodAdapter(String title, HashMap paymentFees, HashMap showFees) {
        // The first layout is the header and the third the row layout, matching createHeaderHolder
        // and createItemHolder.
        super(R.layout.multiple_payment_item_header, 0, R.layout.multiple_payment_item);
        this.title = title;
        this.paymentFees = paymentFees;
        this.showFees = showFees;
    }

    @Override
    public final ViewHolder createHeaderHolder(View itemView) {
        return new TitleViewHolder(itemView);
    }

    @Override
    public final ViewHolder createItemHolder(View itemView) {
        return new PaymentItemViewHolder(itemView);
    }

    @Override
    public final void bindHeader(ViewHolder holder) {
        TitleViewHolder viewHolder = (TitleViewHolder) holder;
        String title = this.title;
        viewHolder.titleView.setText(title);
    }

    @Override
    public final void bindItem(ViewHolder holder, int position) {
        PaymentItemViewHolder viewHolder = (PaymentItemViewHolder) holder;
        // Keys are sorted on every bind so each position maps to a fixed row despite HashMap
        // order; for example, keys {WECHAT, ALIPAY, FPS} give positions 0 ALIPAY, 1 FPS, 2 WECHAT.
        // The keys must be Strings.
        ArrayList list = new ArrayList<>(paymentFees.keySet());
        Collections.sort(list);
        String payment = (String) list.get(position);
        String fee = (String) this.paymentFees.get(payment);
        String showFee = (String) this.showFees.get(payment);
        boolean isPpsApp = payment.equals("PPSAPP");
        if (isPpsApp) {
            viewHolder.iconView.setImageResource(R.drawable.icon_pps_item);
        } else if (payment.equals("ALIPAY")) {
            viewHolder.iconView.setImageResource(R.drawable.icon_alipay_item);
        } else if (payment.equals("ALIPAYCN")) {
            viewHolder.iconView.setImageResource(R.drawable.icon_alipaycn_item);
        } else if (payment.equals("TAPANDGO")) {
            viewHolder.iconView.setImageResource(R.drawable.icon_tap_and_go_item);
        } else if (payment.equals("FPS")) {
            // Only the "en" language gets the English FPS icon; any other language gets the other
            // FPS icon.
            String appLanguage = AppUtils.getAppLanguage();
            if (appLanguage.equals("en")) {
                viewHolder.iconView.setImageResource(R.drawable.icon_fps_item);
            } else {
                viewHolder.iconView.setImageResource(R.drawable.icon_fps_tc_item);
            }
        } else if (payment.equals("VISAMASTER")) {
            viewHolder.iconView.setImageResource(R.drawable.icon_visa_master_item);
        } else if (payment.equals("VISACYBERSOURCE")) {
            viewHolder.iconView.setImageResource(R.drawable.icon_visa_item);
        } else if (payment.equals("MASTERCYBERSOURCE")) {
            viewHolder.iconView.setImageResource(R.drawable.icon_master_item);
        } else if (payment.equals("UNIONPAY")) {
            viewHolder.iconView.setImageResource(R.drawable.icon_union_pay_item);
        } else if (payment.equals("WECHAT")) {
            viewHolder.iconView.setImageResource(R.drawable.icon_wechat_pay_item);
        } else if (payment.equals("OCTOPUS")) {
            viewHolder.iconView.setImageResource(R.drawable.icon_octopus_item);
        } else if (payment.equals("LUSOPAY")) {
            viewHolder.iconView.setImageResource(R.drawable.icon_lusopay_item);
        } else {
            // Any code not matched above, including an unknown one, gets the TNG icon.
            viewHolder.iconView.setImageResource(R.drawable.icon_tng_item);
        }
        // The note is shown only when it is non-null, non-empty and not the literal text "null";
        // for example, "null" hides the row's note.
        if (showFee != null && !showFee.isEmpty() && !showFee.equals("null")) {
            viewHolder.titleView.setVisibility(View.VISIBLE);
            String showFeeText = "(" + showFee + ")";
            viewHolder.titleView.setText(showFeeText);
        } else {
            viewHolder.titleView.setVisibility(View.GONE);
        }

        // The fee text gets a dollar prefix, so "12.50" is shown as "$12.50".
        fee = "$" + fee;
        viewHolder.amountView.setText(fee);
        // Code 3 and the method code tell ClickHandler which method was tapped.
        ClickHandler clickHandler = new ClickHandler(3, this, payment);
        viewHolder.containerLayout.setOnClickListener(clickHandler);
    }
}
