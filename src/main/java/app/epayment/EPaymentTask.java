/*
 * Writes freshly parsed payment data to the local store in the background for the to-pay screen.
 * Type 0 replaces the outstanding payments with pendingItems, and any other type replaces the
 * transactions with recordItems.
 */
package app.epayment;

import android.os.AsyncTask;

import com.ralravik.eclass.R;

public final class EPaymentTask extends AsyncTask
{

    public final ReloadRefreshListener owner;
    public final int type;

    @Override
    public final Object doInBackground(Object aobj[])
    {
        switch (type)
        {
        default:
            owner.fragment.mailStore.replaceTransactions(owner.fragment.recordItems);
            return null;

        case 0:
            break;
        }
        owner.fragment.mailStore.replacePayments(owner.fragment.pendingItems);
        return null;
    }

    @Override
    public void onPostExecute(Object obj)
    {
        switch (type)
        {
        default:
            super.onPostExecute(obj);
            return;

        // Only type 0 touches the UI. The refill of paymentItems comes first because formatTotal,
        // updateCounter and updateFooter all read it, and then the total line, shared balance
        // text, counter and footer are redrawn.
        case 0:
            super.onPostExecute((String) obj);
            break;
        }
        ToPayFragment fragment = owner.fragment;
        fragment.paymentItems.clear();
        fragment.paymentItems.addAll(fragment.mailStore.getOutstandingPayments(fragment.studentId));
        fragment.adapter.notifyDataSetChanged();
        String total = ToPayFragment.formatTotal(fragment);
        fragment.totalView.setText(fragment.getResources().getString(R.string.epayment_total) + "    $" + total);
        EPaymentFragment.balanceText.setText("$" + fragment.balance);
        ToPayFragment.updateCounter(fragment);
        ToPayFragment.updateFooter(fragment);
    }

    public EPaymentTask(ReloadRefreshListener reloadrefreshlistener, int i)
    {
        super();
        type = i;
        owner = reloadrefreshlistener;
    }
}
