/*
 * Checks the sick-record module, and how leave requests and push messages lead into it, under
 * Robolectric on top of MainScreenTest, whose app and main fields and openItem and shown helpers
 * are used throughout. openMain replaces the base class setup, so each test starts logged in as
 * parent2 with this child selected. The add-record form runs in its own activity, built by
 * addRecordScreen from the intent the previous screen started, filled through pick and the check
 * boxes, and closed by send. Lists are read back through rows and compared with strings built by
 * row; push buttons are found by message title in sickRecordButton.
 */
package com.ralravik.eclass.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.background.ApplyLeaveFragment;
import app.model.PushMessage;
import app.notification.PushMessageFragment;
import app.model.ReportSummary;
import app.rensatec.AddRecordDialogFragment;
import app.rensatec.AddRecordFragment;
import app.rensatec.AgreementPagerFragment;

import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.MainScreenTest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;
import com.ralravik.eclass.rensatec.RensaTecAddRecordActivity;
import com.ralravik.eclass.rensatec.RensaTecAgreementActivity;
import com.ralravik.eclass.rensatec.RensaTecSickRecordFragment;
import com.ralravik.eclass.schoolbus.SchoolBusJobTest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * RensaTec sick records for the seed child 2402 of parent2 (modules rensaTec and applyLeave): sick
 * 10 days ago (upper respiratory tract infection; fever, cough) and 401 days ago (other: "Hand
 * rash"; rash); push messages asking for the sick record of the leave 9 days ago (entered) and
 * yesterday (not entered), and this week's sick check.
 */
public class RensaTecJobTest extends MainScreenTest {

    @Before
    @Override
    public void openMain() throws Exception {
        app = new AppStart();
        main = SchoolBusJobTest.openChild(app, "parent2", "pass5678", "Wong Chi Wai");
    }

    /**
     * Today at the current time of day, moved by that many days; negative values reach back into
     * earlier months and years.
     */
    private static Calendar inDays(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    /** The list as shown: a year header, or a row's "sick date | diseases | symptoms". */
    private static List<String> rows(RensaTecSickRecordFragment list) {
        List<String> shown = new ArrayList<>();
        // Only attached children are read; a year header adds its year, a record row its three
        // fields joined with " | ".
        for (int i = 0; i < list.recyclerView.getChildCount(); i++) {
            View row = list.recyclerView.getChildAt(i);
            TextView year = row.findViewById(R.id.tv_rensatec_year);
            TextView sick = row.findViewById(R.id.tv_rensatec_sick_date);
            if (year != null) shown.add(year.getText().toString());
            if (sick != null) shown.add(sick.getText() + " | " + ((TextView) row.findViewById(R.id.tv_rensatec_disease)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.tv_rensatec_symptom)).getText());
        }
        return shown;
    }

    /**
     * Builds the row text expected for a record: the sick date as "MMM d" in the default locale,
     * the disease after a bullet, then each symptom string after a bullet, joined by newlines.
     * With two symptoms the last field reads bullet, first symptom, newline, bullet, second
     * symptom.
     */
    private String row(int sickDay, String disease, int... symptoms) {
        StringBuilder text = new StringBuilder(new SimpleDateFormat("MMM d").format(inDays(sickDay).getTime()) + " | \u30fb" + disease + " | ");
        for (int i = 0; i < symptoms.length; i++) text.append(i > 0 ? "\n\u30fb" : "\u30fb").append(main.getString(symptoms[i]));
        return text.toString();
    }

    /** Picks the day in the date dialog that a tap on the field opens. */
    private static void pick(TextView field, Calendar day) {
        field.performClick();
        AppStart.idle(300);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is set on the dialog and confirmed with its positive button, so the field
        // receives it through the dialog's own callback.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(300);
    }

    /** The add-record screen that the last started intent of that activity opens. */
    private static AddRecordFragment addRecordScreen(Activity from, Intent[] started) {
        // The started intent is also handed back through the array, so a caller can later deliver
        // that activity's result to its opener, as the leave test does.
        started[0] = shadowOf(from).getNextStartedActivity();
        assertEquals(RensaTecAddRecordActivity.class.getName(), started[0].getComponent().getClassName());
        // Robolectric does not launch started activities, so the add-record activity is built and
        // set up from the intent here.
        RensaTecAddRecordActivity screen = Robolectric.buildActivity(RensaTecAddRecordActivity.class, started[0]).setup().get();
        AppStart.idle(1000);
        // The form is looked up by fragment tag; a different tag would give null here.
        return (AddRecordFragment) screen.getSupportFragmentManager().findFragmentByTag("RensaTecAddRecordFragment");
    }

    /** Submits the form, confirms the summary and the thanks: the screen closes. */
    private static void send(AddRecordFragment form, String screen) throws Exception {
        // Submit, then the summary dialog (saved as a screenshot when asked), its confirmation,
        // then the thanks dialog, after which the activity must be finishing.
        form.submitButton.performClick();
        AppStart.idle(500);
        AlertDialog summary = (AlertDialog) ShadowDialog.getLatestDialog();
        if (System.getProperty("screens") != null) StartApp.save(form.getActivity(), screen);
        summary.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(3000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(500);
        assertTrue(form.getActivity().isFinishing());
    }

    /**
     * Seed rows come grouped under year headers, newest first; a record added with a sick day two
     * days ago must then appear in its place after a manual refresh.
     */
    @Test
    public void theSickRecordsAreListedByYearAndANewOneIsAddedAndListed() throws Exception {
        RensaTecSickRecordFragment list = (RensaTecSickRecordFragment) openItem(R.id.nav_rensatec, 5000);
        String recent = row(-10, main.getString(R.string.disease_1), R.string.symptom_1, R.string.symptom_7);
        String old = row(-401, "Hand rash", R.string.symptom_11);
        String thisYear = String.valueOf(inDays(-10).get(Calendar.YEAR));
        String oldYear = String.valueOf(inDays(-401).get(Calendar.YEAR));
        List<String> expected = new ArrayList<>(List.of(thisYear, recent, oldYear, old));
        if (thisYear.equals(oldYear)) expected.remove(2);
        assertEquals(expected, rows(list));
        if (System.getProperty("screens") != null) StartApp.save(main, "rensatec_list");

        list.rootView.findViewById(R.id.btn_rensatec_add_record).performClick();
        AddRecordFragment form = addRecordScreen(main, new Intent[1]);
        pick(form.leaveDateTextView, inDays(-1));
        pick(form.sickDateTextView, inDays(0));
        form.symptomCheckBox1.setChecked(true);
        form.otherSymptomEditText.setText("Earache");
        // Typing another symptom ticks symptom box 14 without a click.
        assertTrue(form.symptomCheckBox14.isChecked());
        form.diseaseCheckBox2.setChecked(true);
        form.diseaseCheckBox3.setChecked(true);
        // Ticking disease 3 clears disease 2, so only one disease stays chosen.
        assertFalse(form.diseaseCheckBox2.isChecked());
        // A sick day after the leave day is refused.
        form.submitButton.performClick();
        // With the leave yesterday and the sick day today, the submit is refused: the sick date
        // turns the absent colour and a date dialog is again the latest one, instead of a summary.
        AppStart.idle(500);
        assertEquals(form.getResources().getColor(R.color.absent_color), form.sickDateTextView.getCurrentTextColor());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);

        // Two days ago lies before the leave day, so the next submit passes.
        pick(form.sickDateTextView, inDays(-2));
        if (System.getProperty("screens") != null) StartApp.save(form.getActivity(), "rensatec_form");
        send(form, "rensatec_summary");

        // The refresh listener is read from SwipeRefreshLayout's private field mListener and
        // called directly, since no pull gesture is simulated; this depends on that field name.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(list.refreshLayout, "mListener");
        pull.onRefresh();
        AppStart.idle(3000);
        // The typed other symptom shows as a further bullet line after the checked symptoms.
        String added = row(-2, main.getString(R.string.disease_3), R.string.symptom_1) + "\n\u30fbEarache";
        String addedYear = String.valueOf(inDays(-2).get(Calendar.YEAR));
        // The new record is newer than the one ten days ago, so when both share a year it goes at
        // index 1, right after that year's header; otherwise its own header and row go first. On 5
        // January, two days ago is this year and ten days ago last year, so both are inserted at
        // index 0.
        expected.addAll(thisYear.equals(addedYear) ? 1 : 0, thisYear.equals(addedYear) ? List.of(added) : List.of(addedYear, added));
        assertEquals(expected, rows(list));
    }

    /**
     * A leave for seven days ahead is submitted with the password; with no agreement stored, the
     * agreement activity opens, and after signing it offers an add-record form fixed to the leave
     * day.
     */
    @Test
    public void aNewLeaveAsksForTheAgreementAndThenItsSickRecord() throws Exception {
        openItem(R.id.nav_apply_leave, 5000);
        shadowOf(main).clickMenuItem(R.id.new_leave_apply);
        AppStart.idle(3000);
        ApplyLeaveFragment leave = (ApplyLeaveFragment) shown();
        // The leave form's date fields, as ApplyLeaveJobTest picks them.
        for (TextView field : new TextView[] {leave.startDateText, leave.endDateText}) {
            // Unlike pick, the date is set on the dialog's DatePicker directly and no button is
            // pressed.
            field.performClick();
            AppStart.idle(500);
            Calendar day = inDays(7);
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker()
                    .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            AppStart.idle(500);
        }
        leave.reasonEdit.setText("Fever");
        leave.submitButton.performClick();
        AppStart.idle(500);
        // Submitting the leave asks for the account password; its positive button sends the leave,
        // and the next dialog's positive button closes the result.
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.password_field)).setText("pass5678");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(4000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(2000);

        // No agreement is kept yet: the agreement opens, its intro then the page to sign.
        Intent opened = shadowOf(main).getNextStartedActivity();
        // Robolectric only records this start, so the agreement activity is built from the intent
        // below.
        assertEquals(RensaTecAgreementActivity.class.getName(), opened.getComponent().getClassName());
        RensaTecAgreementActivity agreement = Robolectric.buildActivity(RensaTecAgreementActivity.class, opened).setup().get();
        AppStart.idle(1000);
        AgreementPagerFragment pager = (AgreementPagerFragment) agreement.getSupportFragmentManager().findFragmentByTag("RensaTecAgreementFragment");
        if (System.getProperty("screens") != null) StartApp.save(agreement, "rensatec_agreement");
        pager.introFragment.nextButton.performClick();
        AppStart.idle(1000);
        // The agree button stays disabled until the check box is ticked.
        assertFalse(pager.signFragment.agreeButton.isEnabled());
        pager.signFragment.agreeCheckBox.setChecked(true);
        pager.signFragment.agreeButton.performClick();
        AppStart.idle(500);
        if (System.getProperty("screens") != null) StartApp.save(agreement, "rensatec_agreement_sign");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(1000);
        // Add a sick record for this leave? Yes: the form, with the leave's day fixed.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The form's activity is started from the agreement activity, not from main, so its intent
        // is read there.
        AppStart.idle(500);
        Intent[] started = new Intent[1];
        AddRecordFragment form = addRecordScreen(agreement, started);
        // The leave date field must show the leave day as passed through the form's own
        // formatSickDate.
        assertEquals(form.formatSickDate(new SimpleDateFormat("yyyy-MM-dd").format(inDays(7).getTime())),
                form.leaveDateTextView.getText().toString());
        pick(form.sickDateTextView, inDays(0));
        form.symptomCheckBox7.setChecked(true);
        form.diseaseCheckBox1.setChecked(true);
        send(form, "rensatec_leave_summary");
        // The form activity's result code is delivered to the agreement activity, which must then
        // finish.
        shadowOf(agreement).receiveResult(started[0], shadowOf(form.getActivity()).getResultCode(), null);
        AppStart.idle(1000);
        assertTrue(agreement.isFinishing());

        // The sick record stands in the list, tied to the leave (the child's first, RecordID 1).
        RensaTecSickRecordFragment list = (RensaTecSickRecordFragment) openItem(R.id.nav_rensatec, 5000);
        // Index 1 follows the first year header, and as the newest record it shows today's sick
        // day.
        assertEquals(row(0, main.getString(R.string.disease_1), R.string.symptom_7), rows(list).get(1));
        // The first record that loadRecords returns must be the one tied to the leave, with one
        // absent day starting seven days ahead.
        ReportSummary record = list.loadRecords().get(0);
        assertEquals(1, record.absentCount);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(inDays(7).getTime()),
                new SimpleDateFormat("yyyy-MM-dd").format(record.startDate));
    }

    /** The sick-record button of the push list's message of that title, scrolled into view. */
    private static Button sickRecordButton(PushMessageFragment list, String title) {
        // A linear scan of the adapter by message name; the first match is used, and a missing
        // title fails the test with an AssertionError.
        for (int i = 0; i < list.adapter.getCount(); i++) {
            if (!((PushMessage) list.adapter.getItem(i)).name.equals(title)) continue;
            // setSelection scrolls the row into view; only visible rows are children, so the child
            // index is taken relative to the first visible position.
            list.listView.setSelection(i);
            AppStart.idle(300);
            return list.listView.getChildAt(i - list.listView.getFirstVisiblePosition()).findViewById(R.id.btn_rensatec_detail);
        }
        throw new AssertionError(title + " not listed");
    }

    /**
     * Three messages are checked: one whose sick record exists, one whose leave has none, and this
     * week's sick check.
     */
    @Test
    public void aPushsSickRecordButtonTellsOfAnEnteredRecordOrAsksForOne() throws Exception {
        PushMessageFragment list = (PushMessageFragment) openItem(R.id.nav_push_message, 6000);
        // The leave 9 days ago has its sick record: the button tells so.
        sickRecordButton(list, "Sick record for last week's leave").performClick();
        // For a record already entered, the tap shows the already-submitted toast, and the button
        // then reads as entered and is disabled.
        AppStart.idle(3000);
        assertEquals(main.getString(R.string.hkusph_record_already_submitted), ShadowToast.getTextOfLatestToast());
        Button entered = sickRecordButton(list, "Sick record for last week's leave");
        assertEquals(main.getString(R.string.hkusph_record_entered), entered.getText().toString());
        assertFalse(entered.isEnabled());
        // The list had marked the push read, and it stays so.
        assertEquals(0, list.messageStore.getUnreadMessages(list.studentId).size());
        if (System.getProperty("screens") != null) StartApp.save(main, "rensatec_push_entered");
        // Reopened, the list still tells so, and asks for no Noted.
        openItem(R.id.nav_rensatec, 3000);
        // Switching to another drawer item and back builds the push list again, so the checks
        // below run on fresh views.
        list = (PushMessageFragment) openItem(R.id.nav_push_message, 6000);
        entered = sickRecordButton(list, "Sick record for last week's leave");
        assertEquals(main.getString(R.string.hkusph_record_entered), entered.getText().toString());
        assertFalse(entered.isEnabled());
        assertFalse(((View) entered.getParent()).findViewById(R.id.btn_note).isShown());

        // Yesterday's leave has none: the dialog asks to add it, for that day.
        sickRecordButton(list, "Sick record for yesterday's leave").performClick();
        // The question dialog is looked for among the fragment manager's fragments; the last
        // AddRecordDialogFragment wins, and if there is none, ask stays null and the next line
        // throws.
        AppStart.idle(3000);
        AddRecordDialogFragment ask = null;
        for (Fragment shown : main.getSupportFragmentManager().getFragments()) {
            if (shown instanceof AddRecordDialogFragment) ask = (AddRecordDialogFragment) shown;
        }
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(inDays(-1).getTime()), ask.leaveDate);
        assertTrue(ask.getDialog().isShowing());
        // Dismissed unanswered before the next message is used.
        ask.dismiss();

        // This week's check: "No HKUSPH record" sends that there is none, and thanks.
        ((View) sickRecordButton(list, "This week's sick check").getParent()).findViewById(R.id.btn_rensatec).performClick();
        // btn_rensatec sits in the same row as the detail button; it sends that there is no
        // record, and the thanks dialog's message is checked.
        AppStart.idle(3000);
        assertEquals(main.getString(R.string.thanks_for_submit_record), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    /**
     * Answering the leave question with its negative button counts as an answer: the thanks dialog
     * shows, the question closes, and the message's button reads entered from then on.
     */
    @Test
    public void theNotSickLeaveAnswerMarksThePushEntered() throws Exception {
        PushMessageFragment list = (PushMessageFragment) openItem(R.id.nav_push_message, 6000);
        sickRecordButton(list, "Sick record for yesterday's leave").performClick();
        AppStart.idle(3000);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Here the question is taken as the latest dialog and cast to AlertDialog, while the other
        // test finds it as an AddRecordDialogFragment.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppStart.idle(3000);
        // The school takes the answer: thanks, the question closed behind it.
        AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.thanks_for_submit_record), shadowOf(thanks).getMessage().toString());
        assertFalse(ask.isShowing());
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(500);
        // The push tells of the entered record, and still does when the list is reopened.
        assertEquals(main.getString(R.string.hkusph_record_entered), sickRecordButton(list, "Sick record for yesterday's leave").getText().toString());
        openItem(R.id.nav_rensatec, 3000);
        // The list is built again, so the entered state is checked on fresh views.
        list = (PushMessageFragment) openItem(R.id.nav_push_message, 6000);
        Button entered = sickRecordButton(list, "Sick record for yesterday's leave");
        assertEquals(main.getString(R.string.hkusph_record_entered), entered.getText().toString());
        assertFalse(entered.isEnabled());
    }
}
