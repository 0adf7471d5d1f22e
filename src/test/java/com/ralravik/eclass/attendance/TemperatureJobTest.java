/*
 * Logs in through the full launch and login flow, picks one child on the accounts screen, builds
 * the main activity from the intent that pick started, and opens body temperature from the drawer
 * before each test. Tests then read the temperature texts of the list, submit today's temperature
 * through the confirm and result dialogs, and check that the form rejects a zero or badly shaped
 * value.
 */
package com.ralravik.eclass.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.temperature.ApplyTemperatureFragment;
import app.temperature.ApplyTemperatureRecordFragment;

import com.google.android.material.navigation.NavigationView;
import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;
import com.ralravik.eclass.main.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Body temperature from the drawer, for the seed child 2200 of parent2, whose records are of
 * yesterday (36.6) and the day before (37.1).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TemperatureJobTest {

    private AppStart app;
    private MainActivity main;
    private ApplyTemperatureRecordFragment list;

    /** Logs in as parent2, picks the child Wong Chi Yan and opens body temperature in the drawer. */
    @Before
    public void openTemperature() throws Exception {
        // A new harness for each test, shut down by stop after it.
        app = new AppStart();
        Activity accounts = app.login(app.launch(), "Harbour View Primary School", "parent2", "pass5678");
        ViewGroup children = accounts.findViewById(R.id.ll_account_student_list_container);
        for (int i = 0; i < children.getChildCount(); i++) {
            TextView name = children.getChildAt(i).findViewById(R.id.tv_student_name);
            // Each row whose name matches is clicked; rows without a name view are skipped by the
            // null check.
            if (name != null && name.getText().toString().equals("Wong Chi Yan")) children.getChildAt(i).performClick();
        }
        AppStart.idle(500);
        // The click only records a started activity under Robolectric, so the main activity is
        // built from that intent.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(accounts).getNextStartedActivity()).setup().get();
        AppStart.idle(3000);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The HK item must be hidden for this child; only the plain temperature item is used.
        assertFalse(nav.getMenu().findItem(R.id.nav_apply_temperature_for_hk).isVisible());
        nav.getMenu().performIdentifierAction(R.id.nav_apply_temperature, 0);
        AppStart.idle(5000);
        list = (ApplyTemperatureRecordFragment) shown();
    }

    @After
    public void stop() {
        app.stop();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_main_container);
    }

    /** The temperatures the list rows show. */
    private List<String> temperatures() {
        List<String> shown = new ArrayList<>();
        ListView rows = list.listView.getRefreshableView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Only laid-out rows with a title view count, so header views drop out.
            TextView value = rows.getChildAt(i).findViewById(R.id.temperature_record_title);
            if (value != null) shown.add(value.getText().toString());
        }
        return shown;
    }

    private ApplyTemperatureFragment newForm() {
        shadowOf(main).clickMenuItem(R.id.new_leave_apply);
        AppStart.idle(3000);
        return (ApplyTemperatureFragment) shown();
    }

    /**
     * Seed rows are yesterday's then the day before's; after sending, today's 37.2 must come
     * first, and the new-record item must be hidden once today has a record.
     */
    @Test
    public void listsTheRecordsAndSendsTodaysTemperature() throws Exception {
        assertEquals(List.of("36.6 \u00b0C", "37.1 \u00b0C"), temperatures());
        if (System.getProperty("screens") != null) StartApp.save(main, "temperature_list");

        ApplyTemperatureFragment form = newForm();
        form.celsiusInput.setText("37.2");
        if (System.getProperty("screens") != null) StartApp.save(main, "temperature_form");
        form.submitButton.performClick();
        // The submit brings a confirm dialog; its positive button sends, and the result dialog
        // that follows is closed the same way.
        AppStart.idle(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(4000);
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        if (System.getProperty("screens") != null) StartApp.save(main, "temperature_sent");
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(5000);

        // The same list instance must be shown again.
        assertEquals(list, shown());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        // An empty list gives "", so the failure is a plain mismatch rather than an
        // IndexOutOfBoundsException.
        assertEquals(today, list.records.isEmpty() ? "" : ((app.model.TemperatureRecord) list.records.get(0)).date);
        assertEquals(List.of("37.2 \u00b0C", "36.6 \u00b0C", "37.1 \u00b0C"), temperatures());
        // One record a day: the new item is gone.
        assertFalse(list.newApplyMenuItem.isVisible());
    }

    @Test
    public void theFormRefusesNoTemperatureAndOneOutOfRange() throws Exception {
        ApplyTemperatureFragment form = newForm();
        // "0" counts as no temperature: the submit shows a toast and the field is reset to 36.5.
        form.celsiusInput.setText("0");
        form.submitButton.performClick();
        AppStart.idle(500);
        assertEquals(main.getString(R.string.apply_temperature_value_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("36.5", form.celsiusInput.getText().toString());

        // Three digits or two decimals are not taken.
        form.celsiusInput.setText("375");
        // setText goes through the field's input handling, which empties it both for "375", with
        // three digits before the point, and for "37.55", with two decimals.
        assertEquals("", form.celsiusInput.getText().toString());
        form.celsiusInput.setText("37.55");
        assertEquals("", form.celsiusInput.getText().toString());
    }
}
