package app.epayment;

import android.widget.TextView;

/**
 * Keeps the views of one payment record row: the debit row's fields, or the credit row's, as the
 * record's type picks its layout.
 */
public final class ContactHolder
{

    public TextView debitTimeView;
    public TextView debitTitleView;
    public TextView debitSourceView;
    public TextView debitTypeView;
    public TextView debitAmountView;
    public TextView debitAmountLeftView;
    public TextView debitAmountRightView;
    public TextView debitBalanceView;

    public TextView creditTimeView;
    public TextView creditTitleView;
    public TextView creditTypeView;
    public TextView creditAmountView;
    public TextView creditAmount2View;
    public TextView creditBalanceView;
}
