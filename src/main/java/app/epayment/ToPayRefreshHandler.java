/*
 * Drives the payment-record screen's pull-to-refresh and handles its server response. A pull
 * stamps the current time on the last-updated label and calls refreshIfNeeded. The response is
 * decrypted, and when ReturnResult is "Y" the balance and an optional PPS barcode are saved per
 * student. The outstanding items and transactions are then parsed into the fragment, and
 * background tasks update the local store. The refresh indicator is completed on every normal
 * return, including a non-"Y" result and a JSONException.
 */
package app.epayment;

import app.background.SyncTask;

import android.widget.ListView;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.sql.Timestamp;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dispatch4.JsonModelParser;
import app.model2.AppUtils;

public final class ToPayRefreshHandler
    implements PullToRefreshBase.OnRefreshListener, Response.Listener
{

    public final PaymentRecordFragment fragment;

    public ToPayRefreshHandler(PaymentRecordFragment paymentrecordfragment)
    {
        fragment = paymentrecordfragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase pulltorefreshview)
    {
        Timestamp timestamp = new Timestamp((new Date()).getTime());
        Boolean flag = Boolean.TRUE;
        String s = AppUtils.formatChatDate(timestamp, fragment.application, flag, flag);
        pulltorefreshview.getLoadingLayoutProxy().setLastUpdatedLabel(s);
        fragment.refreshIfNeeded();
    }

    @Override
    public void onResponse(Object obj)
    {
        JSONObject jsonobject = fragment.requestQueue.decryptResponse((JSONObject)obj);
        jsonobject.toString();
        try
        {
            if (jsonobject.getString("ReturnResult").equals("Y"))
            {
                fragment.lang = jsonobject.getJSONObject("Result").getString("Balance");
                // Keys end with the student id, so student 2001 uses "EPaymentBalance2001" and
                // "EPaymentPPSBarcode2001". The barcode is written only when Result has it, and an
                // older value stays otherwise.
                EPaymentFragment.prefs.edit().putString((new StringBuilder()).append("EPaymentBalance").append(fragment.appStudentId).toString(), fragment.lang).commit();
                if (jsonobject.getJSONObject("Result").has("PPSBarcode"))
                {
                    String s = jsonobject.getJSONObject("Result").getString("PPSBarcode");
                    EPaymentFragment.prefs.edit().putString((new StringBuilder()).append("EPaymentPPSBarcode").append(fragment.appStudentId).toString(), s).commit();
                }
                JSONArray jsonarray = jsonobject.getJSONObject("Result").getJSONArray("OutstandingPaymentItems");
                JSONArray jsonarray1 = jsonobject.getJSONObject("Result").getJSONArray("TransactionRecords");
                int i = fragment.appStudentId;
                fragment.filteredRecords = JsonModelParser.parseOutstandingPayments(i, jsonarray);
                i = fragment.appStudentId;
                fragment.selectedRecords = JsonModelParser.parseTransactions(i, jsonarray1);
                // Outstanding items go to a SyncTask; when there are none, BalanceLoadTask type 0
                // clears the stored payments instead.
                if (fragment.filteredRecords.size() > 0)
                {
                    (new SyncTask(this)).execute(new String[0]);
                } else
                {
                    (new BalanceLoadTask(this, 0)).execute(new String[0]);
                }
                // With transactions, type 1 replaces and reloads them. With none, the list is
                // emptied at once, the empty footer is added when one footer exists, and type 2
                // deletes the stored transactions.
                if (fragment.selectedRecords.size() > 0)
                {
                    (new BalanceLoadTask(this, 1)).execute(new String[0]);
                } else
                {
                    fragment.records.clear();
                    fragment.adapter.notifyDataSetChanged();
                    if (((ListView)fragment.listView.getRefreshableView()).getFooterViewsCount() == 1)
                    {
                        ((ListView)fragment.listView.getRefreshableView()).addFooterView(fragment.emptyFooter, null, false);
                    }
                    (new BalanceLoadTask(this, 2)).execute(new String[0]);
                }
                fragment.listView.onRefreshComplete();
                return;
            }
            fragment.listView.onRefreshComplete();
        }
        catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
            fragment.listView.onRefreshComplete();
            return;
        }
    }

}
