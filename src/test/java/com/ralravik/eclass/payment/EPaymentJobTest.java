/*
 * Exercises the ePayment screen opened from the drawer: the to-pay list and balance, the
 * transaction records, the balance-info and PPS barcode dialogs, an eEnrolment payment that ends
 * unpaid, the home card after all items are paid, the back stack after a top-up, and a refresh
 * that fails. rows reads visible texts from attached ListView rows, and day builds the expected
 * deadlines relative to today. The enrolment and home tests read or edit the test server's seed
 * JSON through reflection on its store field, so the server's later answers reflect the change.
 */
package com.ralravik.eclass.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.epayment.BarcodeDialog;
import app.epayment.EPaymentFragment;
import app.epayment.PaymentRecordFragment;
import app.epayment.ReloadRefreshListener;
import app.epayment.ToPayFragment;
import app.payment.PaymentOptionsFragment;

import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.MainScreenTest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;
import com.ralravik.eclass.eenrolment.EEnrollmentPaymentActivity;
import com.ralravik.eclass.eenrolment.EEnrolmentFragment;

import org.junit.Before;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * ePayment from the drawer for the seed child 2001: items 701 (Science museum trip, $80.00, due
 * in 10 days) and 702 (Art workbook set, $45.50, due in 20 days), a PPS top-up and a lunch
 * payment in the records, balance $125.50 and PPS barcode 7012340012001.
 */
public class EPaymentJobTest extends MainScreenTest {

    private EPaymentFragment screen;

    @Before
    public void openEPayment() {
        // Opened before each test; main and app are inherited from MainScreenTest.
        screen = (EPaymentFragment) openItem(R.id.nav_epayment, 5000);
    }

    private Fragment tab() {
        // The fragment now in the tab container, that is, the active tab; each caller's cast
        // states which tab it expects.
        return screen.getActivity().getSupportFragmentManager().findFragmentById(R.id.fragmentcontainer);
    }

    /** Each shown row's texts under the ids, joined by " | ". */
    static List<String> rows(ListView list, int... ids) {
        // Views that are missing or not VISIBLE are skipped, so one id list can read rows of
        // different layouts; a row with only a title "A" and amount "$1" shown gives "A | $1", and
        // rows with nothing shown are dropped.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                TextView text = list.getChildAt(i).findViewById(id);
                if (text == null || text.getVisibility() != View.VISIBLE) continue;
                row.append(row.length() == 0 ? "" : " | ").append(text.getText());
            }
            if (row.length() > 0) rows.add(row.toString());
        }
        return rows;
    }

    static String day(int fromToday) {
        // Calendar.add rolls over month and year ends, so day(20) near a month's end still gives
        // the right date in yyyy-MM-dd form.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    @Test
    public void toPayListsTheOutstandingItemsWithTheBalance() throws Exception {
        ToPayFragment toPay = (ToPayFragment) tab();
        // getRefreshableView gives the ListView inside the pull-to-refresh wrapper.
        List<String> rows = rows(toPay.listView.getRefreshableView(), R.id.tv_outstanding_payment_item_title,
                R.id.tv_outstanding_payment_amount, R.id.tv_outstanding_payment_deadline);
        // The latest deadline first.
        assertEquals(List.of("Art workbook set | $45.50 | " + day(20), "Science museum trip | $80.00 | " + day(10)), rows);
        // balanceText and counterText are static fields of EPaymentFragment; the total row shows
        // $80.00 + $45.50 = $125.50, and the counter shows the two items.
        assertEquals("$125.50", EPaymentFragment.balanceText.getText().toString());
        assertEquals("2", EPaymentFragment.counterText.getText().toString());
        assertTrue(toPay.totalView.getText().toString().endsWith("$125.50"));
        if (System.getProperty("screens") != null) StartApp.save(main, "epayment_topay");
    }

    @Test
    public void recordsListTheTransactions() throws Exception {
        // Switches the container to the records tab, then waits for its data.
        screen.recordButton.performClick();
        AppStart.idle(3000);
        PaymentRecordFragment records = (PaymentRecordFragment) tab();
        List<String> rows = rows(records.listView.getRefreshableView(), R.id.tv_transaction_record_debit_item_title,
                R.id.tv_transaction_record_debit_item_sp, R.id.tv_transaction_record_debit_item_amount,
                R.id.tv_transaction_record_credit_itemtype, R.id.tv_transaction_record_credit_item_amount);
        if (System.getProperty("screens") != null) StartApp.save(main, "epayment_records");
        // Two transactions: the lunch debit first, then the top-up whose row contains 200.00.
        assertEquals(2, rows.size());
        assertTrue(rows.toString(), rows.get(0).startsWith("School lunch fee"));
        assertTrue(rows.toString(), rows.get(1).contains("200.00"));
    }

    @Test
    public void theBalanceInfoAndThePpsBarcodeOpen() throws Exception {
        // The dialog is looked up by its tag, and its text must be the balance-info string
        // resource.
        screen.balanceInfoIcon.performClick();
        AppStart.idle(1000);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("EPaymentBalanceInfoDialog").isVisible());
        TextView info = main.getSupportFragmentManager().findFragmentByTag("EPaymentBalanceInfoDialog").getView().findViewById(R.id.tv_balance_info);
        assertEquals(main.getString(R.string.epayment_balance_info), info.getText().toString());
        if (System.getProperty("screens") != null) StartApp.save(main, "epayment_balance_info");
        main.getSupportFragmentManager().findFragmentByTag("EPaymentBalanceInfoDialog").getView()
                .findViewById(R.id.buttonClose).performClick();
        AppStart.idle(500);

        // The barcode came with the payment data: the menu shows it on this first visit.
        assertEquals("7012340012001", screen.ppsBarcode);
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) screen.rootView.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_pps).isVisible());
        assertEquals(main.getString(R.string.epayment_pps_barcode), menu.findItem(R.id.action_pps).getTitle().toString());
        // performIdentifierAction runs the item's action as a tap on it would.
        menu.performIdentifierAction(R.id.action_pps, 0);
        AppStart.idle(1000);
        // Keeps the last BarcodeDialog among the shown fragments; if none is found, the next line
        // fails with a NullPointerException.
        BarcodeDialog barcode = null;
        for (Fragment shown : main.getSupportFragmentManager().getFragments()) {
            if (shown instanceof BarcodeDialog) barcode = (BarcodeDialog) shown;
        }
        assertEquals("7012340012001", ((TextView) barcode.getView().findViewById(R.id.tv_barcode_num)).getText().toString());
        // The barcode image must have been drawn into a bitmap.
        assertTrue(barcode.barcodeImage.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        if (System.getProperty("screens") != null) StartApp.save(main, "epayment_pps_barcode");
    }

    /**
     * The eEnrolment page's payment link for the seed's Robotics club (event 31, fee $350.00, payment
     * 731; the school's handling fee is 1%) opens the payment of that fee alone; left unpaid, Up
     * goes back to the enrolment page, which is told it was cancelled.
     */
    @Test
    public void anEnrolmentPaymentOffersOnlyItsFeeAndEndsUnpaidOnTheEnrolmentPage() throws Exception {
        // After opening, the following loop empties the queue of activities started for a result,
        // so the only one left afterwards is the one the link starts.
        EEnrolmentFragment enrolment = (EEnrolmentFragment) openItem(R.id.nav_eenrolment, 1000);
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
        String link = app.server.baseUrl() + "/hvps/home/eClassApp/common/eEnrolment2021/enroll_payment_redirect.php?StudentID=2001&EnrolEventID=31";
        // A true return means the web view handed the link to the app, which started the payment
        // activity for a result.
        assertTrue(shadowOf(enrolment.mWebView).getWebViewClient().shouldOverrideUrlLoading(enrolment.mWebView, link));
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // Built by hand from the recorded intent, since Robolectric does not launch it.
        EEnrollmentPaymentActivity payment = Robolectric.buildActivity(EEnrollmentPaymentActivity.class, opened.intent).setup().get();
        AppStart.idle(3000);
        PaymentOptionsFragment options = (PaymentOptionsFragment) payment.getSupportFragmentManager().findFragmentById(R.id.fl_main_container);
        assertEquals(1, options.amountGrid.getAdapter().getCount());
        // The handling fee is 1% of $350.00, so $3.50 appears under the amount, while the payable
        // amount stays at $350.00.
        assertEquals("$350.00\n(+$3.50)", ((TextView) options.amountGrid.getChildAt(0)).getText().toString());
        assertEquals("$350.00", options.paymentAmountView.getText().toString());
        assertEquals(main.getString(R.string.payment), String.valueOf(((androidx.appcompat.widget.Toolbar) options.rootView.findViewById(R.id.toolbar)).getTitle()));
        if (System.getProperty("screens") != null) StartApp.save(payment, "eenrolment_payment");

        options.rootView.findViewById(R.id.btn_pay_fps).performClick();
        AppStart.idle(3000);
        ShadowActivity.IntentForResult page = shadowOf(payment).getNextStartedActivityForResult();
        // The server's seed JSON is reached by reflection; the payment just made is the last entry
        // in the child's Payments array.
        JSONObject seed = ReflectionHelpers.getField(ReflectionHelpers.getField(app.server, "store"), "seed");
        JSONArray payments = seed.getJSONArray("schools").getJSONObject(0).getJSONArray("parents").getJSONObject(0)
                .getJSONArray("children").getJSONObject(0).getJSONObject("payment").getJSONArray("Payments");
        JSONObject made = payments.getJSONObject(payments.length() - 1);
        // The UniqueCode in the payment page's intent must match the created payment's code, tying
        // the page to payment 731.
        assertEquals(page.intent.getData().getQueryParameter("UniqueCode"), made.getString("UniqueCode"));
        assertEquals(731, made.getInt("PaymentID"));
        // A cancelled result must lead to an UNPAID error dialog, and the seed must record the
        // payment as unpaid.
        shadowOf(payment).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        AppStart.idle(3000);
        assertEquals(main.getString(R.string.payment_other_error_code, "UNPAID"),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals("unpaid", made.getString("Status"));

        // Up must finish the payment activity, whose result is then delivered to the main
        // activity.
        shadowOf(payment).clickMenuItem(android.R.id.home);
        assertTrue(payment.isFinishing());
        shadowOf(main).receiveResult(opened.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        AppStart.idle(500);
        // The enrolment web view must have been sent the back-to-list script, with the argument
        // that marks the cancellation.
        assertEquals("javascript:backtolist('',1)", shadowOf(enrolment.mWebView).getLastEvaluatedJavascript());
    }

    /** Once the child's items are all paid, the home's refresh drops its ePayment card. */
    @Test
    public void homeDropsThePaidItemsOnRefresh() throws Exception {
        // Emptying the seed's outstanding items before the refresh makes the server's answer list
        // nothing to pay.
        JSONObject seed = ReflectionHelpers.getField(ReflectionHelpers.getField(app.server, "store"), "seed");
        seed.getJSONArray("schools").getJSONObject(0).getJSONArray("parents").getJSONObject(0)
                .getJSONArray("children").getJSONObject(0).getJSONObject("payment").put("OutstandingPaymentItems", new JSONArray());
        openItem(R.id.nav_home, 1000);
        main.homeFragment.onRefresh();
        AppStart.idle(5000);
        // Section key "13" holds the home's ePayment card, so it must be gone after the refresh.
        assertFalse(main.homeFragment.sectionAdapter.sections.containsKey("13"));
    }

    @Test
    public void backFromTopUpShowsOneTab() throws Exception {
        // The reload layout opens the top-up; popping the back stack returns to ePayment, after
        // which exactly one fragment may sit in the tab container.
        screen.reloadLayout.performClick();
        AppStart.idle(2000);
        main.getSupportFragmentManager().popBackStack();
        AppStart.idle(3000);
        int tabs = 0;
        for (Fragment shown : main.getSupportFragmentManager().getFragments()) {
            if (shown.getId() == R.id.fragmentcontainer) tabs++;
        }
        assertEquals(1, tabs);
    }

    @Test
    public void aFailedRefreshSaysSo() throws Exception {
        ToPayFragment toPay = (ToPayFragment) tab();
        // With the server stopped, the refresh request fails; the listener is built directly and
        // called with the list view, as a pull would trigger it.
        app.server.stop();
        // Pulled down.
        new ReloadRefreshListener(toPay).onRefresh(toPay.listView);
        AppStart.idle(5000);
        assertEquals(main.getString(R.string.internet_request_error), ShadowToast.getTextOfLatestToast());
    }
}
