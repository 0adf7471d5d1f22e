/*
 * Runs a form for reporting a student's sickness, with a leave date, a sick date, fourteen symptom
 * check boxes and twelve disease check boxes. The last box in each group pairs with a free-text
 * field. onCreate reads account and student ids, a leave date and a leave id from the arguments
 * and loads the matching records, and onCreateView binds every view and registers this fragment as
 * click and check listener. Tapping a date field opens a date picker, and the submit tap runs
 * validateDates, then the check-box rules, then builds code strings and display texts and shows a
 * SickRecordDialog for confirmation. The outcome arrives through onSuccess or onFailure, which
 * show a SubmitResultDialogFragment that closes the activity only on success. The fragment
 * lifecycle runs onCreate before onCreateView, so the leave date shown there already carries its
 * time suffix.
 */
package app.rensatec;

import app.model.BilingualItem;
import app.model.DiseaseType;
import app.model.LocalizedOption;
import app.model.SchoolInfo;
import app.model.SymptomType;
import app.model.AccountInfo;

import app.core.EClassDatabase;

import app.callback.MultiCallback;


import app.model2.AppUtils;

import com.google.android.material.snackbar.Snackbar;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.rensatec.RensaTecLineLayout;
import com.ralravik.eclass.includes.MyApplication;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as its own click, check-change and agreement listener, so each callback compares the source
 * view against its fields to decide what to do.
 */
public class AddRecordFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AgreementCallback {
    public MyApplication app;
    public EClassDatabase database;

    /**
     * Filled once in onCreate from database lookups keyed by the argument ids.
     */
    public AccountInfo accountRecord;
    public BilingualItem studentRecord;
    public LocalizedOption classRecord;
    public SchoolInfo parentRecord;

    /**
     * Both stay 0 when the fragment gets no arguments.
     */
    public int appAccountId;
    public int appStudentId;
    /**
     * Holds the date plus " 00:00:00" once onCreate appends the time; null when no leave date was
     * passed, which submit rejects.
     */
    public String leaveDateString;
    /**
     * -1 when the arguments carry no leave id, and only then (and not from a push message) can the
     * leave date be picked; with no arguments at all it stays 0, which also locks the leave date.
     */
    public int eClassLeaveId;
    /**
     * True locks the leave date picker in onClick.
     */
    public boolean fromPushMessage;
    /**
     * Same shape as formatDate output; null until a sick date is set, and submit refuses null.
     */
    public String sickDateString;

    /**
     * Anchor for every snackbar, so showSnackbar only works after onCreateView has bound it.
     */
    public CoordinatorLayout coordinatorLayout;

    /**
     * Error paths scroll this to the top or to the symptom or disease section.
     */
    public NestedScrollView scrollView;
    public RensaTecLineLayout symptomLayout;
    public LinearLayout diseaseLayout;

    public TextView leaveDateTextView;
    public TextView sickDateTextView;

    /**
     * Symptom boxes are independent, so any number may be checked; box 14 is the other option tied
     * to otherSymptomEditText.
     */
    public CheckBox symptomCheckBox1;
    public CheckBox symptomCheckBox2;
    public CheckBox symptomCheckBox3;
    public CheckBox symptomCheckBox4;
    public CheckBox symptomCheckBox5;
    public CheckBox symptomCheckBox6;
    public CheckBox symptomCheckBox7;
    public CheckBox symptomCheckBox8;
    public CheckBox symptomCheckBox9;
    public CheckBox symptomCheckBox10;
    public CheckBox symptomCheckBox11;
    public CheckBox symptomCheckBox12;
    public CheckBox symptomCheckBox13;
    public CheckBox symptomCheckBox14;

    /**
     * Kept to at most one checked box by onCheckedChanged; box 12 is the other option tied to
     * otherDiseaseEditText.
     */
    public CheckBox diseaseCheckBox1;
    public CheckBox diseaseCheckBox2;
    public CheckBox diseaseCheckBox3;
    public CheckBox diseaseCheckBox4;
    public CheckBox diseaseCheckBox5;
    public CheckBox diseaseCheckBox6;
    public CheckBox diseaseCheckBox7;
    public CheckBox diseaseCheckBox8;
    public CheckBox diseaseCheckBox9;
    public CheckBox diseaseCheckBox10;
    public CheckBox diseaseCheckBox11;
    public CheckBox diseaseCheckBox12;

    public EditText otherSymptomEditText;
    public EditText otherDiseaseEditText;

    public Button submitButton;

    /**
     * Built on submit from the checked boxes: each key followed by ';', ending with the other
     * entry or NO_OTHER. They stay in these fields; the confirmation bundle does not carry them.
     */
    public String symptomCodes;
    public String diseaseCodes;

    /**
     * Display lists for the confirmation dialog, one bullet line per checked box.
     */
    public String symptomText;
    public String diseaseText;

    /**
     * Builds the same "year-month-day 00:00:00" shape that onCreate gives the leave date. The
     * month is incremented because Calendar and DatePickerDialog count months from 0, and no zero
     * padding is added: month index 0 and day 5 give year-1-5 00:00:00.
     */
    public static String formatDate(int year, int monthOfYear, int dayOfMonth) {
        return year
                + "-"
                + (monthOfYear + 1)
                + "-"
                + dayOfMonth
                + " 00:00:00";
    }

    /**
     * Checks the dates in a fixed order and stops at the first failure, which shows one snackbar,
     * colors that date label with absent_color, scrolls to the top and returns false. With
     * isSubmit true both dates must be set; with false a missing date is allowed and both labels
     * are first reset to gray. Then the sick date must be on or before today and on or before the
     * leave date.
     */
    public final boolean validateDates(boolean isSubmit) {
        String today;
        if (isSubmit) {
            if (leaveDateString == null) {
                showSnackbar(R.string.leave_date_empty_error);
                leaveDateTextView.setTextColor(
                        getResources().getColor(R.color.absent_color));
                scrollView.smoothScrollTo(0, 0);
                return false;
            } else {
                leaveDateTextView.setTextColor(
                        getResources().getColor(R.color.gray));
            }
            if (sickDateString == null) {
                showSnackbar(R.string.sick_date_empty_error);
                sickDateTextView.setTextColor(
                        getResources().getColor(R.color.absent_color));
                scrollView.smoothScrollTo(0, 0);
                return false;
            } else {
                sickDateTextView.setTextColor(
                        getResources().getColor(R.color.gray));
            }
        } else {
            leaveDateTextView.setTextColor(
                    getResources().getColor(R.color.gray));
            sickDateTextView.setTextColor(
                    getResources().getColor(R.color.gray));
        }
        // Today is built with formatDate so it has the same shape as the stored dates handed to
        // AppUtils.isDateOnOrBefore.
        if (sickDateString != null) {
            Calendar c = Calendar.getInstance();
            today = formatDate(
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
            if (!AppUtils.isDateOnOrBefore(sickDateString, today)) {
                showSnackbar(R.string.sick_date_later_than_today_error);
                sickDateTextView.setTextColor(
                        getResources().getColor(R.color.absent_color));
                scrollView.smoothScrollTo(0, 0);
                return false;
            } else {
                sickDateTextView.setTextColor(
                        getResources().getColor(R.color.gray));
            }
        }
        // Runs only when both dates exist; otherwise the sick label is just reset to gray.
        if (sickDateString != null && leaveDateString != null) {
            if (!AppUtils.isDateOnOrBefore(sickDateString, leaveDateString)) {
                showSnackbar(R.string.sick_date_later_than_leave_date_error);
                sickDateTextView.setTextColor(
                        getResources().getColor(R.color.absent_color));
                scrollView.smoothScrollTo(0, 0);
                return false;
            }
        } else {
            sickDateTextView.setTextColor(
                    getResources().getColor(R.color.gray));
        }
        return true;
    }

    /**
     * Turns a stored date into display text: AppUtils.formatChatDate output followed by the
     * weekday in parentheses, in the default locale. SimpleDateFormat.parse reads only the leading
     * yyyy-MM-dd part and ignores the trailing time, and its default lenient parsing also accepts
     * the unpadded months and days that formatDate writes. An unparsable date gives an empty
     * string.
     */
    public final String formatSickDate(String date) {
        SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat weekdayFormat = new SimpleDateFormat("(E)");
        String result = "";
        try {
            Date d = dbFormat.parse(date);
            // formatChatDate takes a Timestamp, so the parsed Date is wrapped at the same instant.
            Timestamp ts = new Timestamp(d.getTime());
            result = AppUtils.formatChatDate(ts, app, false, false);
            result += weekdayFormat.format(d);
        } catch (ParseException e) {

        }
        return result;
    }

    /**
     * Long-duration snackbar with its message text forced to white.
     */
    public final void showSnackbar(int msgId) {
        Snackbar snackbar = Snackbar.make(
                coordinatorLayout, coordinatorLayout.getResources().getText(msgId), Snackbar.LENGTH_LONG);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text))
                .setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Shown from the agreement callbacks with the outcome; the listener below captures the success
     * flag.
     */
    public final void showResultDialog(boolean success) {
        SubmitResultDialogFragment resultDialogFragment = new SubmitResultDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("success", success);
        resultDialogFragment.setArguments(args);
        // A record that was sent closes this screen; the leave screen then opens the sick records
        // once (rensatec_send_sick_record_success). After a failure the form stays for another try.
        resultDialogFragment.listener = new SubmitResultListener() {
            @Override
            public void onResultConfirmed() {
                // getActivity() is null once the fragment is detached, so the flag and finish are
                // skipped then.
                if (success && getActivity() != null) {
                    // apply saves asynchronously, so finishing the activity right after does not
                    // wait for the write.
                    app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putBoolean("rensatec_send_sick_record_success", true).apply();
                    // The add-record dialog that opened this screen closes the agreement on RESULT_OK.
                    getActivity().setResult(android.app.Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        };
        // Shown through getFragmentManager, unlike the confirmation dialog, which uses the
        // activity's support manager.
        resultDialogFragment.show(
                getFragmentManager(), null);
    }

    /**
     * Success path: opens the result dialog whose confirm closes the screen.
     */
    @Override
    public final void onSuccess() {
        showResultDialog(true);
    }

    /**
     * Failure path: the result dialog leaves the form open with all inputs kept.
     */
    @Override
    public final void onFailure() {
        showResultDialog(false);
    }

    // The disease check boxes act as a single-choice group.
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a box turning on is handled. Clearing all twelve and then re-checking buttonView
        // leaves exactly that one on. The boxes cleared here call back with isChecked false and
        // are ignored, and CompoundButton does not notify buttonView again while its own callback
        // is running, so this does not recurse.
        if ((buttonView == diseaseCheckBox1
                || buttonView == diseaseCheckBox2
                || buttonView == diseaseCheckBox3
                || buttonView == diseaseCheckBox4
                || buttonView == diseaseCheckBox5
                || buttonView == diseaseCheckBox6
                || buttonView == diseaseCheckBox7
                || buttonView == diseaseCheckBox8
                || buttonView == diseaseCheckBox9
                || buttonView == diseaseCheckBox10
                || buttonView == diseaseCheckBox11
                || buttonView == diseaseCheckBox12)
                && isChecked) {
            diseaseCheckBox1.setChecked(false);
            diseaseCheckBox2.setChecked(false);
            diseaseCheckBox3.setChecked(false);
            diseaseCheckBox4.setChecked(false);
            diseaseCheckBox5.setChecked(false);
            diseaseCheckBox6.setChecked(false);
            diseaseCheckBox7.setChecked(false);
            diseaseCheckBox8.setChecked(false);
            diseaseCheckBox9.setChecked(false);
            diseaseCheckBox10.setChecked(false);
            diseaseCheckBox11.setChecked(false);
            diseaseCheckBox12.setChecked(false);
            buttonView.setChecked(true);
        }
    }

    /**
     * Handles the two date labels and the submit button; the three ifs are independent, but a view
     * matches at most one.
     */
    @Override
    public final void onClick(View view) {
        int year;
        int month;
        int day;
        Calendar calendar;
        DateSetListener dateSetListener;
        DatePickerDialog datePickerDialog;
        // The leave date can only be picked when no leave id was passed and the screen was not
        // opened from a push message; otherwise the date from the arguments stays fixed.
        if (view == leaveDateTextView
                && eClassLeaveId == -1
                && !fromPushMessage) {
            // Pickers open on today's date.
            calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            // 0 selects the leave date
            dateSetListener = new DateSetListener(
                    AddRecordFragment.this, 0);
            datePickerDialog = new DatePickerDialog(
                    getActivity(), dateSetListener, year, month, day);
            datePickerDialog.show();
        }
        if (view == sickDateTextView) {
            calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            // 1 selects the sick date
            dateSetListener = new DateSetListener(
                    AddRecordFragment.this, 1);
            datePickerDialog = new DatePickerDialog(
                    getActivity(), dateSetListener, year, month, day);
            datePickerDialog.show();
        }
        // Submit runs validateDates first, then four form rules in order. The first failing rule
        // shows its message and moves the view to the problem, and nothing is built or sent.
        if (view == submitButton) {
            if (validateDates(true)) {
                if (!symptomCheckBox1.isChecked()
                        && !symptomCheckBox2.isChecked()
                        && !symptomCheckBox3.isChecked()
                        && !symptomCheckBox4.isChecked()
                        && !symptomCheckBox5.isChecked()
                        && !symptomCheckBox6.isChecked()
                        && !symptomCheckBox7.isChecked()
                        && !symptomCheckBox8.isChecked()
                        && !symptomCheckBox9.isChecked()
                        && !symptomCheckBox10.isChecked()
                        && !symptomCheckBox11.isChecked()
                        && !symptomCheckBox12.isChecked()
                        && !symptomCheckBox13.isChecked()
                        && !symptomCheckBox14.isChecked()) {
                    showSnackbar(R.string.symptom_empty_error);
                    // Scrolls to the symptom section's top edge inside the scroll view.
                    scrollView.smoothScrollTo(0, symptomLayout.getTop());
                } else if (symptomCheckBox14.isChecked()
                        && otherSymptomEditText.length() == 0) {
                    showSnackbar(R.string.other_symptom_empty_error);
                    // Focus goes to the empty other-symptom field instead of scrolling.
                    otherSymptomEditText.requestFocus();
                } else if (!diseaseCheckBox1.isChecked()
                        && !diseaseCheckBox2.isChecked()
                        && !diseaseCheckBox3.isChecked()
                        && !diseaseCheckBox4.isChecked()
                        && !diseaseCheckBox5.isChecked()
                        && !diseaseCheckBox6.isChecked()
                        && !diseaseCheckBox7.isChecked()
                        && !diseaseCheckBox8.isChecked()
                        && !diseaseCheckBox9.isChecked()
                        && !diseaseCheckBox10.isChecked()
                        && !diseaseCheckBox11.isChecked()
                        && !diseaseCheckBox12.isChecked()) {
                    showSnackbar(R.string.disease_empty_error);
                    scrollView.smoothScrollTo(0, diseaseLayout.getTop());
                } else if (diseaseCheckBox12.isChecked()
                        && otherDiseaseEditText.length() == 0) {
                    showSnackbar(R.string.other_disease_empty_error);
                    otherDiseaseEditText.requestFocus();
                } else {
                    // Reset so a second submit does not append to the first build.
                    diseaseCodes = "";
                    symptomCodes = "";
                    diseaseText = "";
                    symptomText = "";
                    // Each checked disease adds its key and ';'. The twelfth entry ends the string
                    // with its key, ';' and the typed text and no trailing ';', or with NO_OTHER
                    // when unchecked. For example, only box 2 checked gives diseaseKeys[1] +
                    // ";NO_OTHER", and only box 12 checked with text x gives diseaseKeys[11] +
                    // ";x".
                    diseaseCodes += (diseaseCheckBox1.isChecked() ? (DiseaseType.diseaseKeys[0] + ";") : "");
                    diseaseCodes += (diseaseCheckBox2.isChecked() ? (DiseaseType.diseaseKeys[1] + ";") : "");
                    diseaseCodes += (diseaseCheckBox3.isChecked() ? (DiseaseType.diseaseKeys[2] + ";") : "");
                    diseaseCodes += (diseaseCheckBox4.isChecked() ? (DiseaseType.diseaseKeys[3] + ";") : "");
                    diseaseCodes += (diseaseCheckBox5.isChecked() ? (DiseaseType.diseaseKeys[4] + ";") : "");
                    diseaseCodes += (diseaseCheckBox6.isChecked() ? (DiseaseType.diseaseKeys[5] + ";") : "");
                    diseaseCodes += (diseaseCheckBox7.isChecked() ? (DiseaseType.diseaseKeys[6] + ";") : "");
                    diseaseCodes += (diseaseCheckBox8.isChecked() ? (DiseaseType.diseaseKeys[7] + ";") : "");
                    diseaseCodes += (diseaseCheckBox9.isChecked() ? (DiseaseType.diseaseKeys[8] + ";") : "");
                    diseaseCodes += (diseaseCheckBox10.isChecked() ? (DiseaseType.diseaseKeys[9] + ";") : "");
                    diseaseCodes += (diseaseCheckBox11.isChecked() ? (DiseaseType.diseaseKeys[10] + ";") : "");
                    diseaseCodes += (diseaseCheckBox12.isChecked() ? (DiseaseType.diseaseKeys[11] + ";" + otherDiseaseEditText.getText().toString()) : "NO_OTHER");
                    // Same scheme for symptoms, with box 14 as the other entry: boxes 1 and 3
                    // checked give symptomKeys[0];symptomKeys[2];NO_OTHER, and adding box 14 with
                    // text x ends it with symptomKeys[13];x instead.
                    symptomCodes += (symptomCheckBox1.isChecked() ? (SymptomType.symptomKeys[0] + ";") : "");
                    symptomCodes += (symptomCheckBox2.isChecked() ? (SymptomType.symptomKeys[1] + ";") : "");
                    symptomCodes += (symptomCheckBox3.isChecked() ? (SymptomType.symptomKeys[2] + ";") : "");
                    symptomCodes += (symptomCheckBox4.isChecked() ? (SymptomType.symptomKeys[3] + ";") : "");
                    symptomCodes += (symptomCheckBox5.isChecked() ? (SymptomType.symptomKeys[4] + ";") : "");
                    symptomCodes += (symptomCheckBox6.isChecked() ? (SymptomType.symptomKeys[5] + ";") : "");
                    symptomCodes += (symptomCheckBox7.isChecked() ? (SymptomType.symptomKeys[6] + ";") : "");
                    symptomCodes += (symptomCheckBox8.isChecked() ? (SymptomType.symptomKeys[7] + ";") : "");
                    symptomCodes += (symptomCheckBox9.isChecked() ? (SymptomType.symptomKeys[8] + ";") : "");
                    symptomCodes += (symptomCheckBox10.isChecked() ? (SymptomType.symptomKeys[9] + ";") : "");
                    symptomCodes += (symptomCheckBox11.isChecked() ? (SymptomType.symptomKeys[10] + ";") : "");
                    symptomCodes += (symptomCheckBox12.isChecked() ? (SymptomType.symptomKeys[11] + ";") : "");
                    symptomCodes += (symptomCheckBox13.isChecked() ? (SymptomType.symptomKeys[12] + ";") : "");
                    symptomCodes += (symptomCheckBox14.isChecked() ? (SymptomType.symptomKeys[13] + ";" + otherSymptomEditText.getText().toString()) : "NO_OTHER");
                    // Display lines start with a bullet mark and end with a newline. Names come
                    // localized from DiseaseType through app, and the other box shows the typed
                    // text instead of a name.
                    diseaseText += (diseaseCheckBox1.isChecked() ? ("\u30fb" + DiseaseType.getDiseaseName(0, app) + "\n") : "");
                    diseaseText += (diseaseCheckBox2.isChecked() ? ("\u30fb" + DiseaseType.getDiseaseName(1, app) + "\n") : "");
                    diseaseText += (diseaseCheckBox3.isChecked() ? ("\u30fb" + DiseaseType.getDiseaseName(2, app) + "\n") : "");
                    diseaseText += (diseaseCheckBox4.isChecked() ? ("\u30fb" + DiseaseType.getDiseaseName(3, app) + "\n") : "");
                    diseaseText += (diseaseCheckBox5.isChecked() ? ("\u30fb" + DiseaseType.getDiseaseName(4, app) + "\n") : "");
                    diseaseText += (diseaseCheckBox6.isChecked() ? ("\u30fb" + DiseaseType.getDiseaseName(5, app) + "\n") : "");
                    diseaseText += (diseaseCheckBox7.isChecked() ? ("\u30fb" + DiseaseType.getDiseaseName(6, app) + "\n") : "");
                    diseaseText += (diseaseCheckBox8.isChecked() ? ("\u30fb" + DiseaseType.getDiseaseName(7, app) + "\n") : "");
                    diseaseText += (diseaseCheckBox9.isChecked() ? ("\u30fb" + DiseaseType.getDiseaseName(8, app) + "\n") : "");
                    diseaseText += (diseaseCheckBox10.isChecked() ? ("\u30fb" + DiseaseType.getDiseaseName(9, app) + "\n") : "");
                    diseaseText += (diseaseCheckBox11.isChecked() ? ("\u30fb" + DiseaseType.getDiseaseName(10, app) + "\n") : "");
                    diseaseText += (diseaseCheckBox12.isChecked() ? ("\u30fb" + otherDiseaseEditText.getText().toString() + "\n") : "");
                    // Symptom lines follow the same rule, with box 14 showing the typed text.
                    symptomText += (symptomCheckBox1.isChecked() ? ("\u30fb" + SymptomType.getSymptomName(0, app) + "\n") : "");
                    symptomText += (symptomCheckBox2.isChecked() ? ("\u30fb" + SymptomType.getSymptomName(1, app) + "\n") : "");
                    symptomText += (symptomCheckBox3.isChecked() ? ("\u30fb" + SymptomType.getSymptomName(2, app) + "\n") : "");
                    symptomText += (symptomCheckBox4.isChecked() ? ("\u30fb" + SymptomType.getSymptomName(3, app) + "\n") : "");
                    symptomText += (symptomCheckBox5.isChecked() ? ("\u30fb" + SymptomType.getSymptomName(4, app) + "\n") : "");
                    symptomText += (symptomCheckBox6.isChecked() ? ("\u30fb" + SymptomType.getSymptomName(5, app) + "\n") : "");
                    symptomText += (symptomCheckBox7.isChecked() ? ("\u30fb" + SymptomType.getSymptomName(6, app) + "\n") : "");
                    symptomText += (symptomCheckBox8.isChecked() ? ("\u30fb" + SymptomType.getSymptomName(7, app) + "\n") : "");
                    symptomText += (symptomCheckBox9.isChecked() ? ("\u30fb" + SymptomType.getSymptomName(8, app) + "\n") : "");
                    symptomText += (symptomCheckBox10.isChecked() ? ("\u30fb" + SymptomType.getSymptomName(9, app) + "\n") : "");
                    symptomText += (symptomCheckBox11.isChecked() ? ("\u30fb" + SymptomType.getSymptomName(10, app) + "\n") : "");
                    symptomText += (symptomCheckBox12.isChecked() ? ("\u30fb" + SymptomType.getSymptomName(11, app) + "\n") : "");
                    symptomText += (symptomCheckBox13.isChecked() ? ("\u30fb" + SymptomType.getSymptomName(12, app) + "\n") : "");
                    symptomText += (symptomCheckBox14.isChecked() ? ("\u30fb" + otherSymptomEditText.getText().toString() + "\n") : "");
                    // sickDateString is non-null here because validateDates(true) passed.
                    String sickDateText = formatSickDate(
                            sickDateString);
                    // The dialog receives only display texts, and its sickRecordHolder is set
                    // directly to a MultiCallback holding this fragment.
                    SickRecordDialog confirmation = new SickRecordDialog();
                    Bundle args = new Bundle();
                    args.putString("SymptomString", symptomText);
                    args.putString("DiseaseString", diseaseText);
                    args.putString("SickDateString", sickDateText);
                    confirmation.setArguments(args);
                    confirmation.sickRecordHolder = new MultiCallback(
                            AddRecordFragment.this, 26);
                    // Uses the activity's support fragment manager, so the activity must be a
                    // FragmentActivity.
                    confirmation.show(
                            getActivity().getSupportFragmentManager(), null);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is cast to MyApplication; app is later handed to AppUtils and to
        // the name lookups.
        app = (MyApplication) getActivity().getApplicationContext();
        database = new EClassDatabase(app);
        Bundle args = getArguments();
        // Without arguments both ids stay 0 and eClassLeaveId stays 0, not -1.
        if (args != null) {
            appAccountId = args.getInt("AppAccountID");
            appStudentId = args.getInt("AppStudentID");
            leaveDateString = args.getString("LeaveDateString");
            // -1 is the default that onClick treats as no leave id.
            eClassLeaveId = args.getInt("EClassLeaveID", -1);
            fromPushMessage = args.getBoolean("fromPushMessage", false);
        }
        accountRecord = database.getAccount(
                appAccountId);
        studentRecord = database.getStudent(
                appStudentId);
        classRecord = database.getParentByAccount(
                appAccountId);
        // Needs accountRecord, so the account lookup must come first.
        parentRecord = database.getSchoolByCode(
                accountRecord.schoolCode);
        // Adds the time so the leave date matches formatDate output, which validateDates compares
        // it with; an empty string is left as it is.
        if (leaveDateString != null && !leaveDateString.equals("")) {
            leaveDateString += " 00:00:00";
        }
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the fragment manager attaches the returned view.
        View view = inflater.inflate(
                R.layout.fragment_rensatec_add_record, container, false);
        coordinatorLayout = view.findViewById(R.id.coordinator_layout);
        scrollView = view.findViewById(R.id.scroll_view);
        symptomLayout = view.findViewById(R.id.symptom_layout);
        diseaseLayout = view.findViewById(R.id.disease_layout);
        leaveDateTextView = view.findViewById(R.id.leave_date_input_text_view);
        sickDateTextView = view.findViewById(R.id.sick_date_input_text_view);
        symptomCheckBox1 = view.findViewById(R.id.symptom_check_box_1);
        symptomCheckBox2 = view.findViewById(R.id.symptom_check_box_2);
        symptomCheckBox3 = view.findViewById(R.id.symptom_check_box_3);
        symptomCheckBox4 = view.findViewById(R.id.symptom_check_box_4);
        symptomCheckBox5 = view.findViewById(R.id.symptom_check_box_5);
        symptomCheckBox6 = view.findViewById(R.id.symptom_check_box_6);
        symptomCheckBox7 = view.findViewById(R.id.symptom_check_box_7);
        symptomCheckBox8 = view.findViewById(R.id.symptom_check_box_8);
        symptomCheckBox9 = view.findViewById(R.id.symptom_check_box_9);
        symptomCheckBox10 = view.findViewById(R.id.symptom_check_box_10);
        symptomCheckBox11 = view.findViewById(R.id.symptom_check_box_11);
        symptomCheckBox12 = view.findViewById(R.id.symptom_check_box_12);
        symptomCheckBox13 = view.findViewById(R.id.symptom_check_box_13);
        symptomCheckBox14 = view.findViewById(R.id.symptom_check_box_14);
        CardView symptomCardView14 = view.findViewById(R.id.symptom_card_view_14);
        diseaseCheckBox1 = view.findViewById(R.id.disease_check_box_1);
        diseaseCheckBox2 = view.findViewById(R.id.disease_check_box_2);
        diseaseCheckBox3 = view.findViewById(R.id.disease_check_box_3);
        diseaseCheckBox4 = view.findViewById(R.id.disease_check_box_4);
        diseaseCheckBox5 = view.findViewById(R.id.disease_check_box_5);
        diseaseCheckBox6 = view.findViewById(R.id.disease_check_box_6);
        diseaseCheckBox7 = view.findViewById(R.id.disease_check_box_7);
        diseaseCheckBox8 = view.findViewById(R.id.disease_check_box_8);
        diseaseCheckBox9 = view.findViewById(R.id.disease_check_box_9);
        diseaseCheckBox10 = view.findViewById(R.id.disease_check_box_10);
        diseaseCheckBox11 = view.findViewById(R.id.disease_check_box_11);
        diseaseCheckBox12 = view.findViewById(R.id.disease_check_box_12);
        // Only disease boxes get the check listener, which makes them single-choice; symptom boxes
        // stay free.
        diseaseCheckBox1.setOnCheckedChangeListener(AddRecordFragment.this);
        diseaseCheckBox2.setOnCheckedChangeListener(AddRecordFragment.this);
        diseaseCheckBox3.setOnCheckedChangeListener(AddRecordFragment.this);
        diseaseCheckBox4.setOnCheckedChangeListener(AddRecordFragment.this);
        diseaseCheckBox5.setOnCheckedChangeListener(AddRecordFragment.this);
        diseaseCheckBox6.setOnCheckedChangeListener(AddRecordFragment.this);
        diseaseCheckBox7.setOnCheckedChangeListener(AddRecordFragment.this);
        diseaseCheckBox8.setOnCheckedChangeListener(AddRecordFragment.this);
        diseaseCheckBox9.setOnCheckedChangeListener(AddRecordFragment.this);
        diseaseCheckBox10.setOnCheckedChangeListener(AddRecordFragment.this);
        diseaseCheckBox11.setOnCheckedChangeListener(AddRecordFragment.this);
        diseaseCheckBox12.setOnCheckedChangeListener(AddRecordFragment.this);
        CardView diseaseCardView12 = view.findViewById(R.id.disease_card_view_12);
        otherSymptomEditText = view.findViewById(R.id.other_symptom_edit_text);
        otherDiseaseEditText = view.findViewById(R.id.other_disease_edit_text);
        submitButton = view.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(AddRecordFragment.this);
        // Clicks on both date labels and on submit all go to onClick.
        leaveDateTextView.setOnClickListener(AddRecordFragment.this);
        sickDateTextView.setOnClickListener(AddRecordFragment.this);
        submitButton.setOnClickListener(AddRecordFragment.this);
        // 0 watches the other-symptom text, 1 the other-disease text
        otherSymptomEditText.addTextChangedListener(
                new CheckBoxTextWatcher(AddRecordFragment.this, 0));
        otherDiseaseEditText.addTextChangedListener(
                new CheckBoxTextWatcher(AddRecordFragment.this, 1));
        // Shows the passed leave date, and formatSickDate ignores the time added in onCreate. The
        // sick date label is left as inflated until a date is set.
        if (leaveDateString != null) {
            leaveDateTextView.setText(
                    formatSickDate(
                            leaveDateString));
        }
        return view;
    }
}
