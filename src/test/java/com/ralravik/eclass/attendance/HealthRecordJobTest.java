/*
 * Drives the main screen under Robolectric into the temperature record list of a health-code or
 * rapid-test module. It checks the list, the new-record form's refusal to submit without its
 * required input, a submission, and the photo a record then shows. Each test first calls open,
 * which fills app, main and list; every later helper reads those fields, and stop needs app to
 * have been set. New photos enter through PhotoCallback as a generated one-colour bitmap, and send
 * walks the confirm and result dialogs back to the same list instance.
 */
package com.ralravik.eclass.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dispatch4.ImageHelper;
import app.model.TemperatureRecord;
import app.temperature.ApplyTemperatureFragment;
import app.temperature.ApplyTemperatureRecordFragment;
import app.temperature.PhotoCallback;

import com.google.android.material.navigation.NavigationView;
import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;
import com.ralravik.eclass.main.MainActivity;
import com.ralravik.eclass.schoolbus.SchoolBusJobTest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The health code (seed child 2400 of parent2, module MacauHealthCode, a record of yesterday with
 * a green photo) and the rapid antigen test (child 2401, RapidAntigenTests: yesterday negative with
 * a red photo, the day before positive), each from its own drawer item.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HealthRecordJobTest {

    /**
     * Created anew by open in each test and shut down by stop after it.
     */
    private AppStart app;
    private MainActivity main;
    /**
     * The list fragment found right after navigation; send later checks that this same instance is
     * shown again, and photoOf reads it.
     */
    private ApplyTemperatureRecordFragment list;

    @After
    public void stop() {
        app.stop();
    }

    /** Logs in as parent2, picks the child and opens the drawer item, the only one of the three shown. */
    private void open(String child, int item) throws Exception {
        app = new AppStart();
        main = SchoolBusJobTest.openChild(app, "parent2", "pass5678", child);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The three drawer ids are filtered in this order down to the visible ones, so for the
        // health code the result must be exactly [nav_apply_temperature_for_macau]; a second
        // visible item fails the test before any navigation.
        assertEquals(List.of(item), List.of(R.id.nav_apply_temperature, R.id.nav_apply_temperature_for_macau,
                R.id.nav_apply_temperature_for_hk).stream().filter(id -> nav.getMenu().findItem(id).isVisible()).toList());
        nav.getMenu().performIdentifierAction(item, 0);
        AppStart.idle(5000);
        // If the container shows a different fragment here, the test fails with a
        // ClassCastException rather than an assertion.
        list = (ApplyTemperatureRecordFragment) shown();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_main_container);
    }

    private static String day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        // Calendar.add carries across month and year ends, so day(-1) on the first of a month
        // gives the last day of the month before; the default time zone and locale apply, matching
        // the yyyy-MM-dd record dates.
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    /** Each row's date, temperature and status as the list shows them. */
    private List<String> rows() {
        List<String> shown = new ArrayList<>();
        // Only the laid-out children are read, header views included; those have no date view and
        // are skipped by the null check below.
        ListView rows = list.listView.getRefreshableView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView date = rows.getChildAt(i).findViewById(R.id.temperature_record_date);
            TextView title = rows.getChildAt(i).findViewById(R.id.temperature_record_title);
            TextView status = rows.getChildAt(i).findViewById(R.id.temperature_record_status);
            // The status text is appended whatever its visibility, so a row without a rapid result
            // still adds its status view's text.
            if (date != null) shown.add(date.getText() + " " + title.getText() + " " + status.getText());
        }
        return shown;
    }

    private View row(int index) {
        ListView rows = list.listView.getRefreshableView();
        // getChildAt counts header views, so the record index is shifted past them; this assumes
        // the list is scrolled to its top.
        return rows.getChildAt(rows.getHeaderViewsCount() + index);
    }

    private ApplyTemperatureFragment newForm() {
        // The form opens from the options menu item new_leave_apply, and the fragment then in the
        // container is taken as the form.
        shadowOf(main).clickMenuItem(R.id.new_leave_apply);
        AppStart.idle(3000);
        return (ApplyTemperatureFragment) shown();
    }

    /** A photo as the album hands it back. */
    private static void addPhoto(ApplyTemperatureFragment form, int color) {
        // A 40 by 30 bitmap in a single colour, so its centre pixel later identifies the photo.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        // The bitmap and its Base64 form from ImageHelper go straight to the callback, as if the
        // album had returned them.
        new PhotoCallback(form).onBitmapReady(photo, new ImageHelper(10).encodeBitmapBase64(photo), "");
    }

    /** Submits, confirms the upload dialog and the result, and is back on the list. */
    private void send(ApplyTemperatureFragment form, String screen) throws Exception {
        // Two dialogs follow the tap: the first positive button confirms the upload, and the
        // second, after the wait, closes the result.
        form.submitButton.performClick();
        AppStart.idle(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(4000);
        // The screenshot is saved only when the screens system property is set, while the result
        // dialog is still open.
        if (System.getProperty("screens") != null) StartApp.save(main, screen);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(5000);
        // Fragment.equals is identity, so this passes only if the list instance from open is shown
        // again, not a new one.
        assertEquals(list, shown());
    }

    /** Opens the list's record at that index and returns the centre colour of its photo. */
    private int photoOf(int index) {
        ListView rows = list.listView.getRefreshableView();
        // performItemClick takes a position that counts headers, so the index is shifted as in
        // row.
        rows.performItemClick(null, rows.getHeaderViewsCount() + index, 0);
        AppStart.idle(3000);
        ApplyTemperatureFragment record = (ApplyTemperatureFragment) shown();
        // Exactly one attachment is expected; its image view's drawable must be a BitmapDrawable,
        // or the cast fails.
        assertEquals(1, record.attachmentContainer.getChildCount());
        ImageView photo = record.attachmentContainer.getChildAt(0).findViewById(R.id.attachment_photo);
        Bitmap image = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    /**
     * Seed data gives one record, yesterday's; after a refused submit and a submit with a photo,
     * the list holds today's record first, then yesterday's.
     */
    @Test
    public void aHealthCodeNeedsAPhotoIsSentAndListedAndARecordShowsItsPhoto() throws Exception {
        open("Wong Chi Lok", R.id.nav_apply_temperature_for_macau);
        assertEquals(List.of(day(-1)), list.records.stream().map(r -> ((TemperatureRecord) r).date).toList());
        // No rapid test line for a child who takes none.
        assertFalse(row(0).findViewById(R.id.temperature_record_status).isShown());
        if (System.getProperty("screens") != null) StartApp.save(main, "health_code_list");

        ApplyTemperatureFragment form = newForm();
        form.submitButton.performClick();
        AppStart.idle(500);
        // Submitting without a photo only shows this toast and leaves the form open, so the same
        // form is used next.
        assertEquals(main.getString(R.string.apply_temperature_image_empty), ShadowToast.getTextOfLatestToast());
        addPhoto(form, Color.BLUE);
        if (System.getProperty("screens") != null) StartApp.save(main, "health_code_form");
        send(form, "health_code_sent");
        assertEquals(List.of(day(0), day(-1)), list.records.stream().map(r -> ((TemperatureRecord) r).date).toList());

        // The photo as sent (JPEG): blue.
        int sent = photoOf(0);
        // Bounds rather than an exact match leave room for the lossy encoding; the hex string
        // becomes the failure message.
        assertTrue(Integer.toHexString(sent), Color.blue(sent) > 240 && Color.red(sent) < 16 && Color.green(sent) < 16);
        if (System.getProperty("screens") != null) StartApp.save(main, "health_code_record");
    }

    @Test
    public void aRapidTestNeedsAResultIsSentAndListedAndARecordShowsItsPhoto() throws Exception {
        open("Wong Chi Kei", R.id.nav_apply_temperature_for_hk);
        // No temperature: "--".
        String negative = "-- " + main.getString(R.string.apply_temperature_rapid_negativeText);
        String positive = "-- " + main.getString(R.string.apply_temperature_rapid_positiveText);
        // Rows are newest first, each reading date, temperature text and status.
        assertEquals(List.of(day(-1) + " " + negative, day(-2) + " " + positive), rows());
        // Negative in green, apart from the positive's red.
        int negativeColour = ((TextView) row(0).findViewById(R.id.temperature_record_status)).getCurrentTextColor();
        // Only green outweighing red is checked, not an exact colour.
        assertTrue(Integer.toHexString(negativeColour), Color.green(negativeColour) > Color.red(negativeColour));
        if (System.getProperty("screens") != null) StartApp.save(main, "rapid_test_list");

        ApplyTemperatureFragment form = newForm();
        form.submitButton.performClick();
        AppStart.idle(500);
        AlertDialog pickFirst = (AlertDialog) ShadowDialog.getLatestDialog();
        // The alert asks for a result first; its positive button closes it so the status can be
        // picked.
        assertEquals(main.getString(R.string.apply_temperature_rapid_AlertText), shadowOf(pickFirst).getMessage().toString());
        pickFirst.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.rapidStatusView.performClick();
        AppStart.idle(500);
        // Item 0 of the status picker sets the negative result, checked against the form's status
        // text next.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        AppStart.idle(500);
        assertEquals(main.getString(R.string.apply_temperature_rapid_negativeText), form.rapidStatusText.getText().toString());
        addPhoto(form, Color.BLUE);
        if (System.getProperty("screens") != null) StartApp.save(main, "rapid_test_form");
        send(form, "rapid_test_sent");
        assertEquals(List.of(day(0) + " " + negative, day(-1) + " " + negative, day(-2) + " " + positive), rows());

        // The new record took index 0, so index 1 is yesterday's seeded record, whose centre pixel
        // must equal this exact ARGB value.
        assertEquals(0xffe53935, photoOf(1));
    }
}
