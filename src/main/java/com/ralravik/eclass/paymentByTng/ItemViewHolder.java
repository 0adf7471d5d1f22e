/*
 * Holds one list row's action button and its value, label and status texts.
 */
package com.ralravik.eclass.paymentByTng;

import android.widget.Button;
import android.widget.TextView;

public final class ItemViewHolder {
    public Button actionButton;
    public TextView valueView;
    public TextView labelView;
    public TextView statusView;
}
