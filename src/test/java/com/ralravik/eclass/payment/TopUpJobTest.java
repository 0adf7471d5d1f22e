package com.ralravik.eclass.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import app.epayment.EPaymentFragment;
import app.holder.TypedHolder;
import app.payment.PaymentCompleteFragment;
import app.payment.PaymentOptionsFragment;

import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.MainScreenTest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Top-up from ePayment (child 2001): an amount and a method are picked, the school hands out the
 * payment in the method's form (the gateway's page, WeChat Pay's or Alipay's order, the PPS app's
 * link), and coming back the payment is looked up. Nothing is paid: the
 * page leaves the payment unpaid, and only the test below marks it paid in the stand-in's data.
 */
public class TopUpJobTest extends MainScreenTest {

    private PaymentOptionsFragment options;

    @Before
    public void openTopUp() {
        EPaymentFragment screen = (EPaymentFragment) openItem(R.id.nav_epayment, 5000);
        screen.reloadLayout.performClick();
        AppStart.idle(2000);
        options = (PaymentOptionsFragment) shown();
        // What the start opened is not this screen's.
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
    }

    /** Picks the amount at that place of the grid and taps the method's button; returns the page opened. */
    private ShadowActivity.IntentForResult pay(int position, int button) {
        options.amountGrid.performItemClick(options.amountGrid.getChildAt(position), position, position);
        options.rootView.findViewById(button).performClick();
        AppStart.idle(3000);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static String message() {
        return ShadowDialog.getLatestDialog() == null ? null
                : shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** The stand-in's payment data of child 2001. */
    private JSONObject held() throws Exception {
        JSONObject seed = ReflectionHelpers.getField(ReflectionHelpers.getField(app.server, "store"), "seed");
        return seed.getJSONArray("schools").getJSONObject(0).getJSONArray("parents").getJSONObject(0)
                .getJSONArray("children").getJSONObject(0).getJSONObject("payment");
    }

    /** The stand-in's payments of child 2001, the latest last. */
    private JSONArray payments() throws Exception {
        return held().getJSONArray("Payments");
    }

    private String lastCode() throws Exception {
        return payments().getJSONObject(payments().length() - 1).getString("UniqueCode");
    }

    /** The payer comes back from the page or app without paying: the payment is looked up and is unpaid. */
    private void backUnpaid(ShadowActivity.IntentForResult page) {
        shadowOf(main).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        AppStart.idle(3000);
        assertEquals(main.getString(R.string.payment_other_error_code, "UNPAID"), message());
        assertTrue(shown() instanceof PaymentOptionsFragment);
    }

    @Test
    public void aTopUpLeftUnpaidIsSaidToHaveFailed() throws Exception {
        assertEquals(6, options.amountGrid.getAdapter().getCount());
        ShadowActivity.IntentForResult page = pay(1, R.id.btn_pay_fps);
        if (System.getProperty("screens") != null) StartApp.save(main, "topup_options");
        assertEquals("$200", options.paymentAmountView.getText().toString());
        String url = page.intent.getDataString();
        assertTrue(url, url.startsWith(app.server.baseUrl() + "/hvps/paygateway/pay.php?UniqueCode="));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("has not been made"));
        }
        backUnpaid(page);
    }

    @Test
    public void weChatPayIsLeftUnpaidOrOpensItsBanksPage() throws Exception {
        // WeChat's order goes to its SDK, which finds no WeChat: nothing opens and nothing is paid.
        assertNull(pay(1, R.id.btn_pay_wechat));
        assertEquals(main.getString(R.string.payment_not_success), message());
        assertEquals(lastCode(), options.pendingUniqueCode);
        assertEquals("unpaid", payments().getJSONObject(payments().length() - 1).getString("Status"));
        // Where the child's WeChat top-up goes through ICBC, the answer is the bank's page.
        held().put("TopUpMerchants", new JSONObject().put("WECHAT", "ICBC"));
        ShadowActivity.IntentForResult page = pay(2, R.id.btn_pay_wechat);
        assertEquals(app.server.baseUrl() + "/hvps/paygateway/pay.php?UniqueCode=" + lastCode(), page.intent.getDataString());
        backUnpaid(page);
    }

    @Test
    public void thePpsAppOpensByItsDeepLinkAndAlipayAnswersUnpaid() throws Exception {
        PackageInfo pps = new PackageInfo();
        pps.packageName = "com.pps.app";
        shadowOf(main.getPackageManager()).installPackage(pps);
        ShadowActivity.IntentForResult link = pay(0, R.id.btn_pay_pps);
        String code = lastCode();
        assertEquals("ppsmobilehk://payment/request?uniquetoken=PPS" + code + "&merchantid=HVPS&referenceno=" + code
                + "&callbackurl=merchantmobilehk://pps/topup/callback", link.intent.getDataString());
        backUnpaid(link);
        // Alipay's order is paid by its SDK, which answers 4000 (not paid).
        assertNull(pay(3, R.id.btn_pay_alipaycn));
        assertEquals(main.getString(R.string.payment_not_success_with_code, "4000"), message());
    }

    @Test
    public void aPaidTopUpShowsItsRecord() throws Exception {
        ShadowActivity.IntentForResult page = pay(0, R.id.btn_pay_fps);
        // Only this test marks the payment paid, in the stand-in's data.
        String code = page.intent.getData().getQueryParameter("UniqueCode");
        JSONObject payment = payments().getJSONObject(payments().length() - 1);
        assertEquals(code, payment.getString("UniqueCode"));
        payment.put("Status", "paid").put("PaymentDate", "2026-12-17 10:00:00");

        shadowOf(main).receiveResult(page.intent, Activity.RESULT_OK, new Intent());
        AppStart.idle(3000);
        PaymentCompleteFragment complete = (PaymentCompleteFragment) shown();
        assertEquals(main.getString(R.string.top_up_success_title), complete.itemText.getText().toString());
        assertEquals("$100", complete.amountText.getText().toString());
        assertEquals(code, complete.referenceText.getText().toString());
        if (System.getProperty("screens") != null) StartApp.save(main, "topup_complete");
        // Done: the records show the top-up under its method, and the balance includes it.
        complete.completeButton.performClick();
        AppStart.idle(4000);
        EPaymentFragment back = (EPaymentFragment) shown();
        assertTrue(EPaymentJobTest.rows(((app.epayment.PaymentRecordFragment) back.currentFragment).listView.getRefreshableView(),
                R.id.tv_transaction_record_credit_itemtype, R.id.tv_transaction_record_credit_item_amount)
                .contains(main.getString(R.string.top_up_fps) + " | $100.00"));
        assertEquals("$225.50", EPaymentFragment.balanceText.getText().toString());
    }

    /** The Tap & Go wallet's answer as it signs it (resultCode "0": it says the payment went through). */
    private static Intent walletPaid(String code) {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("resultCode", "0");
        fields.put("merTradeNo", code);
        return new Intent().putExtra("resultCode", "0").putExtra("merTradeNo", code)
                .putExtra("sign", new TypedHolder(1, null, 14).signParams(fields));
    }

    @Test
    public void tapAndGoPaysInItsWalletAndIsConfirmedOnReturn() throws Exception {
        // Without the wallet its store page opens.
        assertEquals("market://details?id=com.hktpayment.tapngo", pay(0, R.id.btn_pay_tapandgo).intent.getDataString());
        assertEquals("tapandgo", payments().getJSONObject(payments().length() - 1).getString("Method"));
        // The order goes to the wallet's SDK, whose stand-in finds no wallet that takes it.
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.hktpayment.tapngo";
        shadowOf(main.getPackageManager()).installPackage(wallet);
        assertNull(pay(1, R.id.btn_pay_tapandgo));
        assertEquals(main.getString(R.string.SS200), message());
        String code = lastCode();
        assertEquals(code, options.tapNGoUniqueCode);
        // Were the wallet to say it paid, the school is asked, and says it is not.
        options.onActivityResult(100, Activity.RESULT_OK, walletPaid(code));
        AppStart.idle(3000);
        assertEquals(main.getString(R.string.payment_not_success), message());
        // Once marked paid (by this test alone), the same answer leads to the made top-up.
        payments().getJSONObject(payments().length() - 1).put("Status", "paid").put("PaymentDate", "2026-12-17 10:00:00");
        options.onActivityResult(100, Activity.RESULT_OK, walletPaid(code));
        AppStart.idle(3000);
        assertEquals("$200", ((PaymentCompleteFragment) shown()).amountText.getText().toString());
    }

    @Test
    public void onlyTheMethodsTheSchoolAllowsAreOffered() {
        // The school's ePayment_TopUpWithEWallet_TNG flag is 1; it has none for Alipay.
        assertEquals(View.VISIBLE, options.rootView.findViewById(R.id.btn_pay_tng).getVisibility());
        assertEquals(View.GONE, options.rootView.findViewById(R.id.btn_pay_alipay).getVisibility());
    }

    @Test
    public void aMethodWithoutAnAmountOrServerIsRefused() throws Exception {
        options.rootView.findViewById(R.id.btn_pay_tng).performClick();
        AppStart.idle(500);
        assertEquals(main.getString(R.string.payment_choose_amount), message());

        app.server.stop();
        pay(2, R.id.btn_pay_pps);
        AppStart.idle(3000);
        assertEquals(main.getString(R.string.payment_not_success), message());
    }
}
