/*
 * Drives the app's payment-gateway drawer items under Robolectric against the test server reached
 * through app.server. Each test logs in as a one-child parent and opens an item with openItem. The
 * helpers pay, methods and pick then tap rows or pickers and idle the main looper, so that server
 * answers, dialogs and started activities are in place before anything is checked. message and
 * started read the outcome back as the latest dialog's text or the next started activity's data
 * URI. Some tests reach the server's seed JSON by reflection to read or change a payment or order,
 * and later requests in the same test see that change.
 */
package com.ralravik.eclass.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.MainScreenTest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;
import com.ralravik.eclass.main.MainActivity;
import com.ralravik.eclass.paymentByTng.EPaymentFragment;
import com.ralravik.eclass.paymentByTng.EPaymentRecordFragment;
import com.ralravik.eclass.paymentByTng.EPaymentWebViewFragment;
import com.ralravik.eclass.paymentByTng.MultiplePaymentDialogFragment;
import com.ralravik.eclass.paymentByTng.ToPayFragment;
import com.ralravik.eclass.paymentByTng.TngUiListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The payment-gateway items from the drawer, for parent3's child 2300 (4D), who has them all: item
 * 731 (Swimming class, $120.00, payable by TNG, FPS or Visa/Master) to pay. Each pay button goes to the gateway at the school's PaymentGatewayPath; no payment
 * app is installed and the gateway's page leaves the payment unpaid.
 */
public class GatewayJobTest extends MainScreenTest {

    @Before
    @Override
    public void openMain() throws Exception {
        app = new AppStart();
        // With one child, the login opens the main screen for it.
        main = (MainActivity) app.login(app.launch(), "Harbour View Primary School", "parent3", "pass2399");
    }

    /**
     * The cast throws ClassCastException if the item does not open an EPaymentFragment, so a wrong
     * drawer id fails here rather than in a later assertion.
     */
    private ToPayFragment toPay(int item) {
        EPaymentFragment screen = (EPaymentFragment) openItem(item, 5000);
        return screen.toPayFragment;
    }

    /** Taps the pay button of the first row. */
    private static void pay(ToPayFragment toPay) {
        // getRefreshableView unwraps the list to the inner ListView, whose children are only the
        // rows currently laid out.
        ListView list = toPay.listView.getRefreshableView();
        // The first laid-out row that has a pay button is tapped and the loop stops. If no row has
        // one, nothing is clicked and only the idle below runs.
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.tngpay_button);
            if (button != null) {
                button.performClick();
                break;
            }
        }
        // Idling after the tap lets the pay request's answer arrive and any resulting dialog or
        // activity start be queued before callers inspect them.
        AppStart.idle(3000);
    }

    /**
     * Returns null when no dialog has been shown yet. Otherwise it returns the latest dialog's
     * message, and that dialog must be an AlertDialog or the cast throws.
     */
    private static String message() {
        return ShadowDialog.getLatestDialog() == null ? null
                : shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call returns the
     * next started activity, or null once the queue is empty.
     */
    private String started() {
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getDataString();
    }

    @Test
    public void tngListsToPayAndOpensTheTngAppsStorePage() throws Exception {
        ToPayFragment toPay = toPay(R.id.nav_epayment_tng);
        // Each row is read as title, amount and deadline joined by " | ", with the deadline
        // formatted by EPaymentJobTest.day(7), seven days ahead.
        assertEquals(List.of("Swimming class | $120.00 | " + EPaymentJobTest.day(7)), EPaymentJobTest.rows(toPay.listView.getRefreshableView(),
                R.id.tv_outstanding_payment_item_title, R.id.tv_outstanding_payment_amount, R.id.tv_outstanding_payment_deadline));
        // A screenshot is saved only when the screens system property is set, so ordinary runs
        // skip StartApp.save.
        if (System.getProperty("screens") != null) StartApp.save(main, "gateway_tng_topay");
        // The search is an icon in the toolbar until tapped, so the title shows.
        assertFalse(((androidx.appcompat.widget.Toolbar) ((EPaymentFragment) shown()).rootView.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_epayment).getActionView().isShown());
        pay(toPay);
        // The TNG app is not installed: its store page opens.
        assertEquals("market://details?id=com.sinodynamic.tng.consumer", started());
    }

    /**
     * Records open from the screen's record button, which is read through the class as a static
     * field rather than through the screen instance.
     */
    @Test
    public void recordsListTheGatewayTransactions() throws Exception {
        EPaymentFragment screen = (EPaymentFragment) openItem(R.id.nav_epayment_tng, 5000);
        EPaymentFragment.recordButton.performClick();
        AppStart.idle(3000);
        if (System.getProperty("screens") != null) StartApp.save(main, "gateway_records");
        // After the click, currentFragment must hold the records fragment, or the cast fails.
        assertRecords((EPaymentRecordFragment) screen.currentFragment);
        // A payment's row holds the payment's views alone.
        assertNull(((EPaymentRecordFragment) screen.currentFragment).listView.getRefreshableView().findViewById(R.id.tv_transaction_record_credit_item_time));
    }

    /** The records list shows the seed's one payment, by TNG three days ago. */
    private void assertRecords(EPaymentRecordFragment records) {
        // The only expected row is the date three days back, the item title, the provider string,
        // the payment type string and $60.00, joined by " | " in the order of the five view ids
        // below.
        assertEquals(List.of(EPaymentJobTest.day(-3) + " | School badge | " + main.getString(R.string.payment_string_tng)
                        + " | " + main.getString(R.string.payment) + " | $60.00"),
                EPaymentJobTest.rows(records.listView.getRefreshableView(), R.id.tv_transaction_record_debit_item_time,
                        R.id.tv_transaction_record_debit_item_title, R.id.tv_transaction_record_debit_item_sp,
                        R.id.tv_transaction_record_debit_itemtype, R.id.tv_transaction_record_debit_item_amount));
    }

    @Test
    public void alipayAnswersUnpaid() throws Exception {
        pay(toPay(R.id.nav_epayment_alipay));
        // The dialog text is the payment_not_success_with_code string formatted with the result
        // code 4000 that came back from the payment attempt.
        assertEquals(main.getString(R.string.payment_not_success_with_code, "4000"), message());
    }

    @Test
    public void tapAndGoOpensItsStorePage() throws Exception {
        pay(toPay(R.id.nav_epayment_tapandgo));
        assertEquals("market://details?id=com.hktpayment.tapngo", started());
    }

    @Test
    public void weChatPayOpensItsStorePage() throws Exception {
        pay(toPay(R.id.nav_epayment_wechatpay));
        assertEquals("market://details?id=com.tencent.mm", started());
    }

    @Test
    public void fpsLeftUnpaidSaysSo() throws Exception {
        pay(toPay(R.id.nav_epayment_fps));
        // The FPS tap starts a chooser for a result. The actual target intent is wrapped in the
        // chooser's EXTRA_INTENT and carries the gateway address in its url extra.
        android.content.Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent fps = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(fps.getStringExtra("url"), fps.getStringExtra("url").contains("/hvps/paygateway/pay.php?UniqueCode="));
        // Feeding RESULT_CANCELED back through the shadow runs the activity's result handling as
        // if the user had returned without paying.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        AppStart.idle(2000);
        assertEquals(main.getString(R.string.payment_not_success), message());
    }

    /** Loads the gateway's page, then follows its link back to the payment list as the page would. */
    private void backFromThePage(String provider) throws Exception {
        // The caller must have left the gateway web page on screen, or the cast fails.
        EPaymentWebViewFragment page = (EPaymentWebViewFragment) shown();
        String url = shadowOf(page.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(app.server.baseUrl() + "/hvps/paygateway/pay.php?UniqueCode="));
        if (System.getProperty("screens") != null) StartApp.save(main, "gateway_page_" + provider);
        // Calling the WebViewClient directly mimics the page's navigation to the back link, so the
        // client's URL handling runs without a real page load.
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView,
                app.server.baseUrl() + "/hvps/paygateway/back_to_payment_list.php");
        AppStart.idle(1000);
        assertEquals(main.getString(R.string.payment_not_success), message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(3000);
        EPaymentFragment back = (EPaymentFragment) shown();
        // The gateway asked for a refresh: the records come after the school's data is refreshed.
        assertRecords((EPaymentRecordFragment) back.currentFragment);
    }

    @Test
    public void visaMasterPaysOnTheGatewaysPageAndComesBackToRecords() throws Exception {
        pay(toPay(R.id.nav_epayment_visamaster));
        backFromThePage("visamaster");
    }

    /** Taps the pay button of the "multiple" item and returns the method picker's rows, the header first. */
    private RecyclerView methods(ToPayFragment toPay) {
        pay(toPay);
        MultiplePaymentDialogFragment picker = null;
        for (Fragment shown : main.getSupportFragmentManager().getFragments()) {
            if (shown instanceof MultiplePaymentDialogFragment) picker = (MultiplePaymentDialogFragment) shown;
        }
        assertNotNull(picker);
        // The short idle lets the dialog's RecyclerView lay out its rows before callers read its
        // children.
        AppStart.idle(500);
        return picker.getDialog().findViewById(R.id.recycler_view);
    }

    /**
     * row indexes the RecyclerView's laid-out children, so 0 is the header and 1 the first method,
     * and only rows that are drawn can be picked.
     */
    private static void pick(RecyclerView methods, int row) {
        methods.getChildAt(row).findViewById(R.id.container_layout).performClick();
        AppStart.idle(3000);
    }

    @Test
    public void multiplePicksAMethodWithItsFee() throws Exception {
        RecyclerView methods = methods(toPay(R.id.nav_epayment_multiple));
        // The header, then FPS, OCTOPUS, TNG, UNIONPAY and VISAMASTER (sorted), with 3% on the card.
        assertEquals(6, methods.getAdapter().getItemCount());
        // Child 5 is the last method row, the card. Its 3% fee on $120.00 is 3.60, compared after
        // the dollar sign and spaces are stripped.
        View card = methods.getChildAt(5);
        assertEquals("3.60", ((TextView) card.findViewById(R.id.amount_text_view)).getText().toString().replace("$", "").trim());
        if (System.getProperty("screens") != null) StartApp.save(main, "gateway_multiple_picker");
        pick(methods, 5);
        backFromThePage("multiple");
    }

    @Test
    public void octopusAndUnionPayAnswersGoToTheirOwnPaths() throws Exception {
        // The same to-pay list is reused. Each methods call taps its pay button again and opens a
        // fresh picker.
        ToPayFragment toPay = toPay(R.id.nav_epayment_multiple);
        // With the header at 0, row 2 is the second method in sorted order, and row 4 further down
        // is the fourth.
        pick(methods(toPay), 2);
        // Octopus's order carries the token for its app, which is not installed: its store page opens.
        assertEquals("market://details?id=com.octopuscards.nfc_reader", started());
        pick(methods(toPay), 4);
        // UnionPay's answer is its payment page.
        String url = shadowOf(((EPaymentWebViewFragment) shown()).webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(app.server.baseUrl() + "/hvps/paygateway/pay.php?UniqueCode="));
    }

    @Test
    public void aPaymentTheTestMarksPaidLeavesToPayForRecords() throws Exception {
        ToPayFragment toPay = toPay(R.id.nav_epayment_tng);
        pay(toPay);
        // The store-page intent that the tap started is drained here, so it does not linger in the
        // started-activity queue.
        started();
        // Only this test marks the payment paid, in the stand-in's data.
        JSONObject seed = ReflectionHelpers.getField(ReflectionHelpers.getField(app.server, "store"), "seed");
        // This is the third parent of the first school, its first child, and the first entry of
        // that child's Payments, which is the row the to-pay list showed.
        JSONArray payments = seed.getJSONArray("schools").getJSONObject(0).getJSONArray("parents").getJSONObject(2)
                .getJSONArray("children").getJSONObject(0).getJSONObject("payment").getJSONArray("Payments");
        payments.getJSONObject(0).put("Status", "paid").put("PaymentDate", "2026-12-17 10:00:00");
        // Pulled down: the gateway hands the payment on to the school (SyncPaymentDataByUniqueCode).
        new TngUiListener(toPay, 2).onRefresh(toPay.listView);
        AppStart.idle(4000);
        // An empty payItems shows that the item, once reported paid, has dropped out of the to-pay
        // list.
        assertEquals(0, toPay.payItems.size());
    }

    @Test
    public void sisLoadsTheChildsPaymentPage() throws Exception {
        com.ralravik.eclass.paymentSIS.EPaymentSISFragment sis =
                (com.ralravik.eclass.paymentSIS.EPaymentSISFragment) openItem(R.id.nav_epayment_sis, 4000);
        // The page address carries the child's StudentID, 2300.
        assertEquals(app.server.baseUrl() + "/hvps/home/eClassApp/ePaymentSIS/index.php?StudentID=2300",
                shadowOf(sis.webView).getLastLoadedUrl());
        if (System.getProperty("screens") != null) StartApp.save(main, "epayment_sis");
    }

    @Test
    public void eposLoadsTheChildsShopPage() throws Exception {
        com.ralravik.eclass.epos.EPOSFragment epos = (com.ralravik.eclass.epos.EPOSFragment) openItem(R.id.nav_epos, 4000);
        assertEquals(app.server.baseUrl() + "/hvps/home/eClassApp/ePOS/index.php?ParentID=2399&parLang=en&StudentID=2300",
                shadowOf(epos.webView).getLastLoadedUrl());
        if (System.getProperty("screens") != null) StartApp.save(main, "epos");
    }

    @Test
    public void eposPaysAnOrderInThePpsAppAndItsReturnReloadsThePage() throws Exception {
        // Registering a package with only its name is enough for the shadow package manager to
        // report the app as installed.
        PackageInfo pps = new PackageInfo();
        pps.packageName = "com.pps.app";
        shadowOf(main.getPackageManager()).installPackage(pps);
        com.ralravik.eclass.epos.EPOSFragment epos = (com.ralravik.eclass.epos.EPOSFragment) openItem(R.id.nav_epos, 4000);
        String page = shadowOf(epos.webView).getLastLoadedUrl();
        // The page's PPS link for order 501, as the page would follow it.
        shadowOf(epos.webView).getWebViewClient().shouldOverrideUrlLoading(epos.webView,
                page.substring(0, page.indexOf("index.php")) + "epos_payment_redirect.php?OrderID=501&PaymentMethod=PPSAPP");
        AppStart.idle(3000);
        // This is the first eposOrders entry of the same child, read after the redirect so its
        // first payment's UniqueCode exists.
        JSONObject order = ((JSONObject) ReflectionHelpers.getField(ReflectionHelpers.getField(app.server, "store"), "seed"))
                .getJSONArray("schools").getJSONObject(0).getJSONArray("parents").getJSONObject(2)
                .getJSONArray("children").getJSONObject(0).getJSONArray("eposOrders").getJSONObject(0);
        String code = order.getJSONArray("Payments").getJSONObject(0).getString("UniqueCode");
        ShadowActivity.IntentForResult link = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("ppsmobilehk://payment/request?uniquetoken=PPS" + code + "&merchantid=HVPS&referenceno=" + code
                + "&callbackurl=merchantmobilehk://pps/epos/callback", link.intent.getDataString());
        // The PPS app comes back unpaid: the school is asked to hand the payments on, and the page reloads.
        epos.webView.loadUrl("about:blank");
        shadowOf(main).receiveResult(link.intent, Activity.RESULT_CANCELED, null);
        AppStart.idle(3000);
        assertEquals(page, shadowOf(epos.webView).getLastLoadedUrl());
        // The order object is the live seed entry, so this reads the status as the server holds it
        // after the return.
        assertEquals("unpaid", order.getString("Status"));
    }

    @Test
    public void eposPaysAnOrderByCardOnTheGatewaysPageAndItsReturnReloadsThePage() throws Exception {
        com.ralravik.eclass.epos.EPOSFragment epos = (com.ralravik.eclass.epos.EPOSFragment) openItem(R.id.nav_epos, 4000);
        String page = shadowOf(epos.webView).getLastLoadedUrl();
        // The page's card link for order 501, as the page would follow it.
        shadowOf(epos.webView).getWebViewClient().shouldOverrideUrlLoading(epos.webView,
                page.substring(0, page.indexOf("index.php")) + "epos_payment_redirect.php?OrderID=501&PaymentMethod=VISAMASTER");
        AppStart.idle(3000);
        JSONObject order = ((JSONObject) ReflectionHelpers.getField(ReflectionHelpers.getField(app.server, "store"), "seed"))
                .getJSONArray("schools").getJSONObject(0).getJSONArray("parents").getJSONObject(2)
                .getJSONArray("children").getJSONObject(0).getJSONArray("eposOrders").getJSONObject(0);
        ShadowActivity.IntentForResult gateway = shadowOf(main).getNextStartedActivityForResult();
        // The gateway intent's UniqueCode query parameter must match the code of the order's first
        // payment.
        assertEquals(order.getJSONArray("Payments").getJSONObject(0).getString("UniqueCode"), gateway.intent.getData().getQueryParameter("UniqueCode"));
        // The gateway's page opens, and says the payment has not been made.
        HttpURLConnection http = (HttpURLConnection) new URL(gateway.intent.getDataString()).openConnection();
        assertEquals(200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("has not been made"));
        }
        // Back from the page unpaid, the page reloads.
        epos.webView.loadUrl("about:blank");
        shadowOf(main).receiveResult(gateway.intent, Activity.RESULT_CANCELED, null);
        AppStart.idle(3000);
        assertEquals(page, shadowOf(epos.webView).getLastLoadedUrl());
        assertEquals("unpaid", order.getString("Status"));
    }

    @Test
    public void alipayPickedAfterTngPaysByAlipay() throws Exception {
        // The TNG item is opened and dropped first, so this checks that the later item still
        // answers with its own method's result code.
        toPay(R.id.nav_epayment_tng);
        pay(toPay(R.id.nav_epayment_alipay));
        assertEquals(main.getString(R.string.payment_not_success_with_code, "4000"), message());
    }
}
