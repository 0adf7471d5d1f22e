/*
 * Robolectric tests of the reprint card screens, run against the seed data that app.server serves.
 * Before each test, openMain signs in as parent1 and opens the main screen for one child through
 * SchoolBusJobTest.openChild. Each test opens the reprint list from the drawer and reads its rows
 * through rows and rowOf, which look up views by id among the list's laid-out children. The tests
 * cancel applications through their confirmation dialog, submit and validate the application form,
 * and change the shipping method. They also pay through the payment options screen by handing the
 * gateway's Intent back with RESULT_OK, browse the history, and check that a failed refresh stops
 * the spinner. Screenshots are saved only when the "screens" system property is set.
 */
package com.ralravik.eclass.reprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.MainScreenTest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;
import com.ralravik.eclass.schoolbus.SchoolBusJobTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.payment.PaymentCompleteFragment;
import app.payment.PaymentOptionsFragment;
import reprint.card.ReprintCardApplicationFragment;
import reprint.card.ReprintCardFragment;
import reprint.card.ReprintCardHistoryDetailFragment;
import reprint.card.ReprintCardHistoryFragment;

/**
 * Reprint card from the drawer, for the seed child 2002 (Chan Siu Fong) of parent1: applications
 * waiting for approval (card lost, pick up) and approved (card damaged, delivery, to pay), at the
 * school's fees ($45 a card, $15 delivery); in the history one done
 * (name changed), one rejected (photo unclear) and one cancelled.
 */
public class ReprintCardJobTest extends MainScreenTest {

    /**
     * Builds a new AppStart before every test and signs in, so each test starts from the main
     * screen of the same child.
     */
    @Before
    @Override
    public void openMain() throws Exception {
        app = new AppStart();
        main = SchoolBusJobTest.openChild(app, "parent1", "pass1234", "Chan Siu Fong");
    }

    /**
     * Casts the found view to TextView, so an id missing from the given view ends in a
     * NullPointerException rather than an empty string.
     */
    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /** The applications a list shows: "status reason" a row. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Only laid-out children are read, so rows scrolled out of view would not appear in the
        // result.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Skips children with no status view, such as the footer that holds the apply button.
            if (row.findViewById(R.id.tv_status_wording) == null) continue;
            rows.add(text(row, R.id.tv_status_wording) + " " + text(row, R.id.tv_reprint_reason_content));
        }
        return rows;
    }

    private ReprintCardFragment openReprint() {
        // openItem comes from MainScreenTest and returns the fragment opened by the drawer item.
        return (ReprintCardFragment) openItem(R.id.nav_reprintcard, 4000);
    }

    @Test
    public void currentApplicationsAreListedAndOneIsCancelled() throws Exception {
        ReprintCardFragment reprint = openReprint();
        // The PullToRefresh wrapper holds the real ListView, which getRefreshableView returns for
        // row lookups.
        ListView list = reprint.listView.getRefreshableView();
        // The status words come from string resources, so the expected text follows the app's
        // current locale.
        assertEquals(Arrays.asList(main.getString(R.string.wait_for_approval) + " Card lost",
                main.getString(R.string.approved) + " Card damaged"), rows(list));
        assertFalse(reprint.listView.isRefreshing());
        // Fees and Payment show once approved, not while waiting.
        assertFalse(rowOf(list, "Card lost", R.id.tv_total_fee_content).isShown());
        assertFalse(rowOf(list, "Card lost", R.id.bt_pay_reprint_card).isShown());
        // The approved card-damaged application is delivered, so its total is the card fee plus
        // delivery: 45 + 15 = 60, shown as "$60.0".
        assertEquals("$60.0", ((TextView) rowOf(list, "Card damaged", R.id.tv_total_fee_content)).getText().toString());
        assertTrue(rowOf(list, "Card damaged", R.id.bt_pay_reprint_card).isShown());
        if (System.getProperty("screens") != null) StartApp.save(main, "reprint_card_current");

        // Cancelled on the server: the list keeps the approved one.
        View first = null;
        // Keeps the first child that has a cancel button; the list after the cancel shows this is
        // the card-lost application.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (first == null && list.getChildAt(i).findViewById(R.id.ib_cancel_application) != null) first = list.getChildAt(i);
        }
        first.findViewById(R.id.ib_cancel_application).performClick();
        // Gives the confirmation dialog time to appear before its positive button is pressed.
        AppStart.idle(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The longer wait covers the cancel request and the list reload that follows it.
        AppStart.idle(4000);
        assertEquals(Arrays.asList(main.getString(R.string.approved) + " Card damaged"), rows(list));
    }

    /** The shown row holding view id of the application whose reason is given. */
    private static View rowOf(ListView list, String reason, int id) {
        // Returns null when no laid-out row has the reason, so callers that chain isShown or
        // performClick would throw.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matches the reason text exactly, and the first matching row wins if two share a
            // reason.
            if (row.findViewById(R.id.tv_reprint_reason_content) != null && reason.equals(text(row, R.id.tv_reprint_reason_content))) return row.findViewById(id);
        }
        return null;
    }

    /** Picks row which of the form's latest single-choice dialog. */
    private static void choose(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        // The form's pickers are androidx dialogs, unlike the framework AlertDialog used for
        // cancelling; the short wait lets the picked item reach the form.
        AppStart.idle(300);
    }

    /**
     * Same steps as the inline cancel in the first test, but the row is found by its reason.
     */
    private void cancel(ListView list, String reason) {
        rowOf(list, reason, R.id.ib_cancel_application).performClick();
        AppStart.idle(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(4000);
    }

    @Test
    public void aNewApplicationNeedsAReasonAndAPhoneAndIsListedAfter() throws Exception {
        ReprintCardFragment reprint = openReprint();
        ListView list = reprint.listView.getRefreshableView();
        // The apply button shows once no application is current.
        cancel(list, "Card lost");
        cancel(list, "Card damaged");
        reprint.footerView.findViewById(R.id.bt_reprint_application).performClick();
        AppStart.idle(2000);
        // shown() from the base class returns the fragment now in front, which here is the
        // application form.
        ReprintCardApplicationFragment form = (ReprintCardApplicationFragment) shown();
        View page = form.getView();
        // Submitting with every field empty shows the reason field first in the toast, so the
        // reason is checked before the others.
        page.findViewById(R.id.submit).performClick();
        assertEquals(main.getString(R.string.reprint_reason) + main.getString(R.string.text_field_empty), ShadowToast.getTextOfLatestToast());

        ((TextView) page.findViewById(R.id.et_reprint_reason)).setText("Card stolen");
        page.findViewById(R.id.tv_shipping_method_selection).performClick();
        // Index 1 of the shipping method dialog is delivery, as the method shown on the new row
        // later confirms.
        choose(1);
        page.findViewById(R.id.tv_shipping_district_selection).performClick();
        // Index 1 of the district dialog is Kowloon, which the next assertion checks.
        choose(1);
        assertEquals(main.getString(R.string.kowloon), text(page, R.id.tv_shipping_district_selection));
        ((TextView) page.findViewById(R.id.et_shipping_address_content)).setText("2 Nathan Road");
        ((TextView) page.findViewById(R.id.et_recipient_name_content)).setText("Chan Tai Man");
        if (System.getProperty("screens") != null) StartApp.save(main, "reprint_card_application");
        page.findViewById(R.id.submit).performClick();
        // Reason, shipping, address and recipient name are filled, so validation now stops at the
        // empty recipient phone.
        assertEquals(main.getString(R.string.recipient_phone) + main.getString(R.string.text_field_empty), ShadowToast.getTextOfLatestToast());

        ((TextView) page.findViewById(R.id.et_recipient_phone_content)).setText("98765432");
        page.findViewById(R.id.submit).performClick();
        // After a successful submit the app returns to a fresh reprint fragment, so the fragment
        // and its list are fetched again.
        AppStart.idle(5000);
        reprint = (ReprintCardFragment) shown();
        list = reprint.listView.getRefreshableView();
        assertEquals(Arrays.asList(main.getString(R.string.wait_for_approval) + " Card stolen"), rows(list));
        assertEquals(main.getString(R.string.delivery), ((TextView) rowOf(list, "Card stolen", R.id.tv_shipping_method_content)).getText().toString());
        // The school's fees (seed reprintCardFees): $45 and $15 for delivery.
        assertEquals("$15.0", ((TextView) rowOf(list, "Card stolen", R.id.tv_shipping_fee_content)).getText().toString());
        // Total for a delivered card: 45 card fee + 15 delivery = 60.
        assertEquals("$60.0", ((TextView) rowOf(list, "Card stolen", R.id.tv_total_fee_content)).getText().toString());
    }

    /** A reprint card's payment, named by its application, is paid once its payment is marked paid (by the test alone). */
    @Test
    public void theShippingOfAnApplicationIsChangedAndItsPaymentNamesTheCard() throws Exception {
        ReprintCardFragment reprint = openReprint();
        ListView list = reprint.listView.getRefreshableView();
        // Only an approved row shows the change-shipping button; tapping it opens a form with the
        // same shipping picker.
        rowOf(list, "Card damaged", R.id.tv_change_shipping_method_button).performClick();
        AppStart.idle(2000);
        View page = shown().getView();
        page.findViewById(R.id.tv_shipping_method_selection).performClick();
        // Index 0 of the shipping method dialog is pick up, as the assertion below confirms.
        choose(0);
        if (System.getProperty("screens") != null) StartApp.save(main, "reprint_card_change_shipping");
        page.findViewById(R.id.submit).performClick();
        AppStart.idle(5000);
        // Submitting returns to a new reprint fragment, so the reference and its list are taken
        // again.
        reprint = (ReprintCardFragment) shown();
        list = reprint.listView.getRefreshableView();
        // Picked up: no delivery fee, the total is the card fee alone.
        assertEquals(main.getString(R.string.pick_up), ((TextView) rowOf(list, "Card damaged", R.id.tv_shipping_method_content)).getText().toString());
        // With pick up the shipping fee row is hidden, and the total falls from 60 to 45.
        assertFalse(rowOf(list, "Card damaged", R.id.tv_shipping_fee_content).isShown());
        assertEquals("$45.0", ((TextView) rowOf(list, "Card damaged", R.id.tv_total_fee_content)).getText().toString());

        rowOf(list, "Card damaged", R.id.bt_pay_reprint_card).performClick();
        AppStart.idle(3000);
        assertEquals(PaymentOptionsFragment.class, shown().getClass());
        PaymentOptionsFragment options = (PaymentOptionsFragment) shown();
        // The options screen carries the application's total, 45, unchanged.
        assertEquals("$45.0", options.paymentAmountView.getText().toString());
        assertEquals(main.getString(R.string.payment), String.valueOf(((androidx.appcompat.widget.Toolbar) options.rootView.findViewById(R.id.toolbar)).getTitle()));
        if (System.getProperty("screens") != null) StartApp.save(main, "reprint_card_pay");
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
        // The loop above empties the queue of activities started for a result, so the gateway
        // launch after this tap is the next one read.
        options.rootView.findViewById(R.id.btn_pay_fps).performClick();
        AppStart.idle(3000);
        ShadowActivity.IntentForResult gateway = shadowOf(main).getNextStartedActivityForResult();
        // The stand-in keeps the payment of child 2002, who has no ePayment account, under its card.
        JSONObject seed = ReflectionHelpers.getField(ReflectionHelpers.getField(app.server, "store"), "seed");
        // Reads the server's seed JSON through reflection, first its store field and then that
        // field's seed, and walks to the first school, first parent, second child and that child's
        // first payment.
        JSONObject payment = seed.getJSONArray("schools").getJSONObject(0).getJSONArray("parents").getJSONObject(0)
                .getJSONArray("children").getJSONObject(1).getJSONArray("Payments").getJSONObject(0);
        // The gateway URL's UniqueCode query parameter ties the launched payment to this seed
        // entry.
        assertEquals(gateway.intent.getData().getQueryParameter("UniqueCode"), payment.getString("UniqueCode"));
        assertEquals(802, payment.getInt("ReprintRecordID"));
        // The seed keeps the amount as a two-decimal string, "45.00", while the screen shows
        // "$45.0".
        assertEquals("45.00", payment.getString("Amount"));

        // Only this test marks the payment paid, in the stand-in's data.
        payment.put("Status", "paid").put("PaymentDate", "2026-12-17 10:00:00");
        // Hands the gateway's result back to the activity as RESULT_OK, as if the payment screen
        // had returned.
        shadowOf(main).receiveResult(gateway.intent, Activity.RESULT_OK, new Intent());
        AppStart.idle(3000);
        PaymentCompleteFragment complete = (PaymentCompleteFragment) shown();
        // The complete screen names the item with the reprint record id from the seed, 802, giving
        // "R802".
        assertEquals("Reprint card R802", complete.itemText.getText().toString());
        assertEquals(main.getString(R.string.pick_up), text(complete.getView(), R.id.shipping_method_tv));
        if (System.getProperty("screens") != null) StartApp.save(main, "reprint_card_paid");
        // The complete button goes back to the reprint list, where the paid application now shows
        // the to-print status.
        complete.completeButton.performClick();
        AppStart.idle(4000);
        list = ((ReprintCardFragment) shown()).listView.getRefreshableView();
        assertEquals(Arrays.asList(main.getString(R.string.wait_for_approval) + " Card lost", main.getString(R.string.to_print) + " Card damaged"), rows(list));
    }

    @Test
    public void theHistoryListsPastApplicationsAndOpensOne() throws Exception {
        openReprint();
        // The history opens from the reprint screen's own menu item, not from the drawer.
        shadowOf(main).clickMenuItem(R.id.reprint_history);
        AppStart.idle(4000);
        ReprintCardHistoryFragment history = (ReprintCardHistoryFragment) shown();
        ListView list = history.listView.getRefreshableView();
        assertEquals(Arrays.asList(main.getString(R.string.apply_success) + " Name changed",
                main.getString(R.string.application_rejected) + " Card lost",
                main.getString(R.string.application_cancel) + " Card damaged"), rows(list));
        // A rejected application shows its reason for rejection, not a total.
        assertTrue(rowOf(list, "Card lost", R.id.tv_reject_reason_content).isShown());
        assertFalse(rowOf(list, "Card lost", R.id.tv_total_fee_content).isShown());
        if (System.getProperty("screens") != null) StartApp.save(main, "reprint_card_history");

        // Position 3 in the list is the card-lost application, as the detail below confirms.
        // getChildAt subtracts the first visible position because child indexes count only
        // laid-out views.
        list.performItemClick(list.getChildAt(3 - list.getFirstVisiblePosition()), 3, 3);
        AppStart.idle(2000);
        ReprintCardHistoryDetailFragment detail = (ReprintCardHistoryDetailFragment) shown();
        assertEquals("Card lost", text(detail.getView(), R.id.tv_reprint_reason_content));
        assertEquals("Photo unclear", text(detail.getView(), R.id.tv_reject_reason_content));
        assertEquals(main.getString(R.string.pick_up), text(detail.getView(), R.id.tv_shipping_method_content));
        // As in the list row, a rejected application shows no total fee in its detail.
        assertFalse(detail.getView().findViewById(R.id.tv_total_fee_content).isShown());
        if (System.getProperty("screens") != null) StartApp.save(main, "reprint_card_history_detail");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFailedRefreshStopsTheSpinnerAndSaysSo() throws Exception {
        ReprintCardFragment reprint = openReprint();
        // Stops the test server so the refresh request fails.
        app.server.stop();
        // Takes the private refresh listener through reflection to start a refresh as a pull
        // would; setRefreshing(true) first lets the test see the spinner turned off.
        PullToRefreshBase.OnRefreshListener<ListView> pull = ReflectionHelpers.getField(reprint.listView, "mOnRefreshListener");
        reprint.listView.setRefreshing(true);
        pull.onRefresh(reprint.listView);
        AppStart.idle(5000);
        // The failure is reported in a dialog with the send-fail message.
        assertEquals(main.getString(R.string.send_fail), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertFalse(reprint.listView.isRefreshing());
    }
}
