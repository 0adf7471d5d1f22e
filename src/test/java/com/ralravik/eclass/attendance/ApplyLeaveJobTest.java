/*
 * Tests the leave-application screens from the drawer, starting each test on the leave list that
 * openLeave stores in the list field. The helpers read the list's reasons, open a record by index,
 * open a new form from the menu, set dates through the latest DatePickerDialog, and submit through
 * the password dialog. The tests cover list order and the record's attachment image, sending with
 * a photo and a repeat send, leave by sessions, cancelling a pending record, and the form's
 * refusals. Going back is checked by comparing shown() with the stored list fragment.
 */
package com.ralravik.eclass.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.background.ApplyLeaveFragment;
import app.background.ApplyLeaveFragment2;
import app.background.ImageUploadCallbacks;
import app.dispatch4.ImageHelper;

import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.MainScreenTest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Apply leave from the drawer, for the seed child 2001: record 401 (sick 2 days ago, approved, with
 * a doctor's note image) and 402 (pending, half a day in 3 days); the school asks for the
 * parent's password before sending.
 */
public class ApplyLeaveJobTest extends MainScreenTest {

    /**
     * This is set afresh before each test, and later compared with shown() to prove the screen
     * came back to the same list instance.
     */
    private ApplyLeaveFragment2 list;

    @Before
    public void openLeave() {
        // This runs before every test, so each one starts on the freshly loaded list.
        list = (ApplyLeaveFragment2) openItem(R.id.nav_apply_leave, 5000);
    }

    /** The reasons the list rows show. */
    private List<String> reasons() {
        List<String> reasons = new ArrayList<>();
        // The refreshable wrapper's inner ListView holds the rows, so it is read instead of the
        // wrapper.
        ListView rows = list.lvLeaveRecord.getRefreshableView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView reason = rows.getChildAt(i).findViewById(R.id.tv_leave_item_reason);
            // Children without a reason view are skipped, so only record rows count.
            if (reason != null) reasons.add(reason.getText().toString());
        }
        return reasons;
    }

    /** Opens the list's record at that index, as a tap on its row does. */
    private ApplyLeaveFragment open(int index) {
        ListView rows = list.lvLeaveRecord.getRefreshableView();
        // ListView positions count the header views, so the header count is added to the record
        // index; the view is null and the id 0, so only the position is supplied.
        rows.performItemClick(null, rows.getHeaderViewsCount() + index, 0);
        AppStart.idle(3000);
        return (ApplyLeaveFragment) shown();
    }

    private ApplyLeaveFragment newForm() {
        // The toolbar's new-leave item is triggered through the activity's shadow, the same way a
        // menu tap would.
        shadowOf(main).clickMenuItem(R.id.new_leave_apply);
        AppStart.idle(3000);
        return (ApplyLeaveFragment) shown();
    }

    private static void pick(TextView field, Calendar day) {
        // Clicking the field opens its date dialog, which must be the latest dialog when the
        // picker is updated below.
        field.performClick();
        AppStart.idle(500);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker()
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        AppStart.idle(500);
    }

    private static Calendar inDays(int days) {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls across month ends, so inDays(7) on the 28th of a 30-day month gives
        // the 5th of the next month.
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    /** Presses submit and, when the password dialog comes, types the password and confirms. */
    private void submit(ApplyLeaveFragment form, String password) {
        // Precondition: the form must pass its own checks, so that the latest dialog is the
        // password AlertDialog.
        form.submitButton.performClick();
        AppStart.idle(500);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password_field)).setText(password);
        // The positive button sends the form, and the long idle gives the server time to reply.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(4000);
    }

    @Test
    public void listsTheChildsLeaveAndOpensOneWithItsImage() throws Exception {
        // The latest start first.
        assertEquals(List.of("Dental appointment", "Fever"), reasons());
        // The toolbar's buttons leave its title whole.
        TextView title = ReflectionHelpers.getField(list.getView().findViewById(R.id.toolbar), "mTitleTextView");
        assertEquals(0, title.getLayout().getEllipsisCount(0));
        assertEquals(main.getString(R.string.search), ((TextView) list.getView().findViewById(R.id.search_leave)).getText().toString());
        if (System.getProperty("screens") != null) StartApp.save(main, "apply_leave_list");

        // Index 1 is Fever, the earlier of the two starts, since the latest start is listed first.
        ApplyLeaveFragment record = open(1);
        assertEquals("Fever", record.reasonEdit.getText().toString());
        assertEquals(1, record.attachmentContainer.getChildCount());
        ImageView photo = record.attachmentContainer.getChildAt(0).findViewById(R.id.attachment_photo);
        Bitmap image = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // The centre pixel must equal the exact opaque colour of the seed image, which shows the
        // stored image was decoded and shown.
        assertEquals(0xff4caf50, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
        if (System.getProperty("screens") != null) StartApp.save(main, "apply_leave_record");
    }

    @Test
    public void aNewApplicationWithAPhotoIsSentAndListed() throws Exception {
        ApplyLeaveFragment form = newForm();
        pick(form.startDateText, inDays(7));
        pick(form.endDateText, inDays(8));
        // The count includes both the start and end days: 7 and 8 days ahead give 2.
        assertEquals("2", form.dayCountText.getText().toString());
        form.reasonEdit.setText("Family wedding");
        // The photo as the album hands it back.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A solid colour means any pixel of the image stands for all of it.
        photo.eraseColor(Color.BLUE);
        // The album step is skipped: the callback gets the bitmap and its base64 form from
        // ImageHelper directly.
        new ImageUploadCallbacks(form).onBitmapReady(photo, new ImageHelper(10).encodeBitmapBase64(photo), "");
        assertEquals(1, form.attachmentContainer.getChildCount());
        AppStart.idle(500);
        if (System.getProperty("screens") != null) StartApp.save(main, "apply_leave_form");

        submit(form, "pass1234");
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        // After the send, the latest dialog is the result dialog, not the password dialog.
        assertTrue(result.isShowing());
        if (System.getProperty("screens") != null) StartApp.save(main, "apply_leave_sent");
        // Confirming the result dialog returns to the list and reloads it.
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(5000);
        // assertEquals relies on equals here, which checks that the same list fragment is on
        // screen again.
        assertEquals(list, shown());
        // The new leave, 7 days ahead, starts latest, so it heads the list.
        assertEquals(List.of("Family wedding", "Dental appointment", "Fever"), reasons());

        // Sent again with the same dates, the school keeps no second one.
        form = newForm();
        pick(form.startDateText, inDays(7));
        pick(form.endDateText, inDays(8));
        form.reasonEdit.setText("Family wedding");
        submit(form, "pass1234");
        result = (AlertDialog) ShadowDialog.getLatestDialog();
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(5000);
        // The list still holds three rows after the repeat send with the same dates.
        assertEquals(3, reasons().size());

        // Opened again, the two-day leave shows both its days and its count.
        ApplyLeaveFragment sent = open(0);
        // These are the second form's dates, the same days as the first send.
        assertEquals(form.startDateText.getText().toString(), sent.startDateText.getText().toString());
        assertEquals(form.endDateText.getText().toString(), sent.endDateText.getText().toString());
        assertEquals("2", sent.dayCountText.getText().toString());
    }

    @Test
    public void aLeaveForSessionsOffersTheSchoolsSessionsOfTheDay() throws Exception {
        ApplyLeaveFragment form = newForm();
        // The item at index 3 is the session type; the reopened record later shows its label as
        // "Absent for sessions".
        form.attendanceTypeSpinner.setSelection(3);
        AppStart.idle(500);
        assertEquals(View.VISIBLE, form.startSessionView.getVisibility());
        // In session mode the session fields appear and the day count is hidden.
        assertEquals(View.GONE, form.dayCountView.getVisibility());
        pick(form.startDateText, inDays(5));
        form.startSessionText.performClick();
        AppStart.idle(2000);
        // Item index 1 in the session list is session 2, so the start text reads "2 (09:05-09:40)"
        // and startSessionId is 2.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        form.endSessionText.performClick();
        AppStart.idle(2000);
        if (System.getProperty("screens") != null) StartApp.save(main, "apply_leave_sessions");
        // Item index 3 gives session 4 as the end.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        assertEquals("2 (09:05-09:40)", form.startSessionText.getText().toString());
        assertEquals("4 (10:35-11:10)", form.endSessionText.getText().toString());
        assertEquals(2, form.startSessionId);

        // Sent, it opens again as a leave for those sessions.
        form.reasonEdit.setText("Eye test");
        submit(form, "pass1234");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(5000);
        ApplyLeaveFragment sent = open(0);
        assertEquals("Eye test", sent.reasonEdit.getText().toString());
        assertEquals(form.startDateText.getText().toString(), sent.startDateText.getText().toString());
        // The reopened record sets the spinner back from the stored type.
        assertEquals("Absent for sessions", sent.attendanceTypeSpinner.getSelectedItem().toString());
        assertEquals(View.VISIBLE, sent.startSessionView.getVisibility());
        // The session ids come back from the server, not only the texts.
        assertEquals(4, sent.endSessionId);
        assertEquals("2 (09:05-09:40)", sent.startSessionText.getText().toString());
        assertEquals("4 (10:35-11:10)", sent.endSessionText.getText().toString());
    }

    @Test
    public void aPendingApplicationIsCancelled() throws Exception {
        // Index 0 is record 402, the pending one, because its start is later.
        ApplyLeaveFragment record = open(0);
        assertEquals(View.VISIBLE, record.cancelApplicationView.getVisibility());
        record.cancelApplicationButton.performClick();
        AppStart.idle(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(5000);
        assertEquals(list, shown());

        record = open(0);
        // The reloaded record's approvalStatus is 3, and its cancel view is hidden.
        assertEquals(3, record.approvalStatus);
        assertEquals(View.GONE, record.cancelApplicationView.getVisibility());
    }

    @Test
    public void theFormRefusesAnEmptyReasonAnEndBeforeTheStartAndAWrongPassword() throws Exception {
        ApplyLeaveFragment form = newForm();
        pick(form.startDateText, inDays(7));
        // With equal start and end dates the dates are valid, so the only thing wrong is the empty
        // reason.
        pick(form.endDateText, inDays(7));
        // The submit button is clicked directly because a refused form never shows the password
        // dialog.
        form.submitButton.performClick();
        AppStart.idle(500);
        assertEquals(main.getString(R.string.reason_empty), ShadowToast.getTextOfLatestToast());

        form.reasonEdit.setText("Trip");
        pick(form.endDateText, inDays(5));
        // An end date before the start date shows "-" as the day count instead of a number.
        assertEquals("-", form.dayCountText.getText().toString());
        form.submitButton.performClick();
        AppStart.idle(500);
        assertEquals(main.getString(R.string.invalid_date), ShadowToast.getTextOfLatestToast());

        // With valid dates and a reason, only the password can fail, so the form stays on screen.
        pick(form.endDateText, inDays(7));
        submit(form, "wrong");
        assertEquals(main.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertEquals(form, shown());
    }
}
