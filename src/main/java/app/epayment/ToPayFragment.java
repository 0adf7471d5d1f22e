/*
 * Shows one student's outstanding payments with their total and count. onCreate reads the ids,
 * opens the stores, resolves the student, school, account, session id and gateway URL, and then
 * calls refreshData. refreshData either sends a refresh request to the payment gateway or calls
 * fetchPaymentList, and both send encrypted bodies to listeners in other classes. EPaymentTask
 * type 0 refills paymentItems and calls the static helpers formatTotal, updateCounter and
 * updateFooter, which take the fragment. onCreateView builds the pull-to-refresh list over
 * paymentItems.
 */
package app.epayment;

import com.android.volley.toolbox.JsonObjectRequest;
import app.background.SyncTask;

import app.listener.FragmentCallback;

import app.core.EClassDatabase;
import app.core.LocalDataStore;
import app.core.SurveyDao;

import app.data.AppDataHelper;
import app.dispatch4.JsonModelParser;
import app.audio.AudioPlayer;

import app.model.AccountInfo;
import app.model.BilingualItem;
import app.model.Notice;
import app.model.SchoolInfo;

import app.request.EClassRequestBuilder;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ToPayFragment extends Fragment
{

    public MixedListAdapter adapter;
    public MyApplication app;
    public AccountInfo account;
    public int accountId;
    public EClassDatabase accountStore;
    public String balance;
    public AppDataHelper db;
    public EClassRequestBuilder api;
    public JsonModelParser dataParser;
    public View emptyView;
    public SharedPreferences prefs;
    /**
     * Created in onCreate before refreshData and before the adapter is built on it; EPaymentTask
     * clears and refills it in place.
     */
    public ArrayList paymentItems;
    public String paymentPath;
    /**
     * The school's PaymentGatewayPath flag when one is set, otherwise the default gateway; only
     * the refresh request in refreshData posts here.
     */
    public String paymentUrl;
    public PullToRefreshListView listView;
    public LocalDataStore mailStore;
    public BilingualItem student;
    public int studentId;
    public SchoolInfo settings;
    public TextView totalView;
    public String userKey;
    public ArrayList pendingItems;
    public ArrayList recordItems;
    public View rootView;

    /**
     * Adds emptyView when the list is empty and exactly one footer is present, and removes it when
     * items exist and two footers are present. These exact counts keep the view from being added
     * twice or removed while absent.
     */
    public static void updateFooter(ToPayFragment topayfragment)
    {
        if (topayfragment.paymentItems.isEmpty() && ((ListView)topayfragment.listView.getRefreshableView()).getFooterViewsCount() == 1)
        {
            ((ListView)topayfragment.listView.getRefreshableView()).addFooterView(topayfragment.emptyView, null, false);
            return;
        }
        if (!topayfragment.paymentItems.isEmpty() && ((ListView)topayfragment.listView.getRefreshableView()).getFooterViewsCount() == 2)
        {
            ((ListView)topayfragment.listView.getRefreshableView()).removeFooterView(topayfragment.emptyView);
            return;
        } else
        {
            return;
        }
    }

    /**
     * Sums each Notice subtitle as a double. The value starts at 0.01 and loses 0.01 at the end,
     * so subtitles "12.5" and "3" give 0.01 + 12.5 + 3 - 0.01 = 15.5, printed "15.50" with the
     * default locale's decimal separator. A non-numeric subtitle throws NumberFormatException.
     */
    public static String formatTotal(ToPayFragment topayfragment)
    {
        if (topayfragment.paymentItems.size() > 0)
        {
            DecimalFormat decimalformat = new DecimalFormat("#0.00");
            double d = 0.01D;
            int i = 0;
            do
            {
                if (i >= topayfragment.paymentItems.size())
                {
                    break;
                }
                d += Double.parseDouble(((Notice)topayfragment.paymentItems.get(i)).subtitle);
                i++;
            } while (true);
            d -= 0.01D;
            return String.valueOf(decimalformat.format(d));
        } else
        {
            return "0.00";
        }
    }

    /**
     * Counts from 1 to 99 are shown as digits at the default text size. Above 99, the "99+"
     * string is used, sized by screen width. Zero hides the counter but keeps its space, since
     * visibility 4 is INVISIBLE.
     */
    public static void updateCounter(ToPayFragment topayfragment)
    {
        int k = topayfragment.paymentItems.size();
        EPaymentFragment.counterText.setVisibility(View.VISIBLE);
        // Width is in pixels and stays 0 while the fragment is detached, so a count above 99 then
        // takes the smaller size; a 720-pixel display gets the bigger size. Unit 0 in setTextSize
        // is pixels, matching getDimension.
        int i = 0;
        if (topayfragment.isAdded())
        {
            i = topayfragment.getActivity().getWindowManager().getDefaultDisplay().getWidth();
        }
        if (k != 0)
        {
            if (k > 99)
            {
                EPaymentFragment.counterText.setText(topayfragment.getResources().getString(R.string.ninety_nine_plus));
                if (i > 550)
                {
                    EPaymentFragment.counterText.setTextSize(0, topayfragment.getResources().getDimension(R.dimen.epayment_counter_textsize_bigger));
                    return;
                } else
                {
                    EPaymentFragment.counterText.setTextSize(0, topayfragment.getResources().getDimension(R.dimen.epayment_counter_textsize_smaller));
                    return;
                }
            } else
            {
                // The layout gives the counter no size, so a plain TextView's size is its default.
                EPaymentFragment.counterText.setTextSize(0, new TextView(EPaymentFragment.counterText.getContext()).getTextSize());
                EPaymentFragment.counterText.setText(String.valueOf(k));
                return;
            }
        } else
        {
            EPaymentFragment.counterText.setVisibility(View.INVISIBLE);
            return;
        }
    }

    /**
     * Requests payment data for the id of the student record stored under studentId, with the
     * session id in userKey. The body is encrypted by db and posted to intranetUrl plus
     * eclassappapi/index.php, so intranetUrl must end in a slash. ReloadRefreshListener gets the
     * response and BalanceRequestListener the error.
     */
    public final void fetchPaymentList()
    {
        int i = accountStore.getStudent(studentId).id;
        String s = (new StringBuilder()).append(settings.intranetUrl).append("eclassappapi/index.php").toString();
        JSONObject jsonobject = null;
        try
        {
            jsonobject = EClassRequestBuilder.buildPaymentDataRequest(i, userKey);
        }
        catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        JSONObject jsonobject1 = db.encryptRequest(jsonobject.toString());
        Request request = new JsonObjectRequest(s, jsonobject1, new ReloadRefreshListener(this), new BalanceRequestListener(this));
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
        app.appComponent.add(request);
    }

    /**
     * The "need_refresh" flag is stored per account id and student, as the top-up writes it, for
     * example "need_refresh5_2001".
     * When the flag is set, a refresh request goes to the payment gateway. Otherwise the list is
     * fetched directly. Any exception is printed and swallowed, and nothing is sent.
     */
    public final void refreshData()
    {
        try
        {
            String s = (new StringBuilder()).append("need_refresh").append(account.appAccountId).append("_").append(student.id).toString();
            if (prefs.getBoolean(s, false))
            {
                // The gateway body carries the same stored student id, the student's school code
                // and the session id. It is encrypted like the list request and posted to
                // paymentUrl, which onCreate sets before calling here.
                int i = accountStore.getStudent(studentId).id;
                s = student.schoolCode;
                String s1 = userKey;
                JSONObject jsonobject = EClassRequestBuilder.buildRefreshPaymentDataRequest(i, s, s1);
                jsonobject = db.encryptRequest(jsonobject.toString());
                Request jsonrequest = new JsonObjectRequest(paymentUrl, jsonobject, new BalanceRequestListener(this), new FragmentCallback(this, 12));
                jsonrequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
                AudioPlayer.getInstance(app).getRequestQueue().add(jsonrequest);
                return;
            } else
            {
                fetchPaymentList();
                return;
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Without arguments, accountId and studentId keep their default of 0. The lookups follow
        // their dependencies: the student comes first, its schoolCode selects the school, and the
        // school's code keys the PaymentGatewayPath flag.
        bundle = getArguments();
        if (bundle != null)
        {
            accountId = bundle.getInt("AppAccountID");
            studentId = bundle.getInt("AppStudentID");
        }
        app = (MyApplication)getActivity().getApplicationContext();
        db = new AppDataHelper(app.getAesKey());
        accountStore = new EClassDatabase(app);
        mailStore = new LocalDataStore(app, 1);
        api = new EClassRequestBuilder();
        dataParser = new JsonModelParser(12);
        // Mode 0 is MODE_PRIVATE on the same file whose need_refresh flags refreshData reads.
        prefs = app.getSharedPreferences("MyPrefsFile", 0);
        student = accountStore.getStudent(studentId);
        settings = accountStore.getSchoolByCode(student.schoolCode);
        account = accountStore.getAccount(accountId);
        userKey = MyApplication.getSessionId(accountId, getActivity().getApplicationContext());
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.empty_list_item, null);
        paymentPath = (new SurveyDao(app, 1)).getSchoolFlag(settings.schoolCode, "PaymentGatewayPath");
        // Fall back to the default gateway when the school has none configured
        if (paymentPath == null || paymentPath.equals(""))
        {
            paymentUrl = "https://paygateway.example/webserviceapi/";
        } else
        {
            paymentUrl = paymentPath;
        }
        paymentItems = new ArrayList();
        refreshData();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        rootView = layoutinflater.inflate(R.layout.fragment_epayment_topay, viewgroup, false);
        totalView = (TextView)rootView.findViewById(R.id.epayment_total);
        adapter = new MixedListAdapter(this, paymentItems);
        listView = (PullToRefreshListView)rootView.findViewById(R.id.lv_epaymenttopay_list);
        // The header is added before setAdapter, as older ListView versions require, and is not
        // selectable.
        View header = getActivity().getLayoutInflater().inflate(R.layout.list_empty_header, null);
        ((ListView)listView.getRefreshableView()).addHeaderView(header, null, false);
        listView.setAdapter(adapter);
        listView.setPullLabel(getString(R.string.pull_to_refresh));
        listView.setRefreshingLabel(getString(R.string.refreshing));
        listView.setReleaseLabel(getString(R.string.release_to_refresh));
        // A pull hands control to a new ReloadRefreshListener, the same class that receives
        // fetchPaymentList's response.
        listView.setOnRefreshListener(new ReloadRefreshListener(this));
        return rootView;
    }

    /**
     * Starts a SyncTask on every resume, including the first one after onCreateView.
     */
    @Override
    public final void onResume()
    {
        super.onResume();
        (new SyncTask(this)).execute(new String[0]);
    }
}
