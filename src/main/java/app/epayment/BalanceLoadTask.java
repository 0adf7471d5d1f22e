/*
 * Updates the local payment store off the main thread for the payment-record screen, with type
 * choosing the work. Type 0 deletes the student's stored payments, and type 1 replaces the stored
 * transactions with the parsed ones. Any other value only deletes the transactions.
 */
package app.epayment;

import android.os.AsyncTask;

public final class BalanceLoadTask extends AsyncTask
{

    public final ToPayRefreshHandler owner;
    public final int type;

    @Override
    public final Object doInBackground(Object aobj[])
    {
        switch (type)
        {
        case 0:
            owner.fragment.dataStore.deletePayments(owner.fragment.appStudentId);
            return null;

        case 1:
            owner.fragment.dataStore.deleteTransactions(owner.fragment.appStudentId);
            owner.fragment.dataStore.replaceTransactions(owner.fragment.selectedRecords);
            return null;

        default:
            owner.fragment.dataStore.deleteTransactions(owner.fragment.appStudentId);
            return null;
        }
    }

    @Override
    public void onPostExecute(Object obj)
    {
        switch (type)
        {
        default:
            super.onPostExecute(obj);
            return;

        // Only type 1 refreshes the screen: it reloads records from the store, redraws the list,
        // shows the balance that the response handler saved in lang, and updates the footer.
        case 1:
            super.onPostExecute((String)obj);
            owner.fragment.records.clear();
            owner.fragment.records.addAll(owner.fragment.dataStore.getTransactionRecords(owner.fragment.appStudentId));
            owner.fragment.adapter.notifyDataSetChanged();
            EPaymentFragment.balanceText.setText((new StringBuilder("$")).append(owner.fragment.lang).toString());
            PaymentRecordFragment.updateFooter(owner.fragment);
            return;
        }
    }

    public BalanceLoadTask(ToPayRefreshHandler topayrefreshhandler, int i)
    {
        super();
        type = i;
        owner = topayrefreshhandler;
    }
}
