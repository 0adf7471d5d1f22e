/*
 * Holds three TextView references, amount, count and label, with no behavior.
 */
package app.epayment;

import android.widget.TextView;

public final class ViewHolder
{

    public TextView amountView;
    public TextView countView;
    public TextView labelView;
}
