/*
 * List section that shows records for one year: a header with the year, one item per ReportSummary
 * and a plain footer. Each item shows the start and end dates, formatted for the app language,
 * plus bullet lists of diseases and symptoms. The context, records and year fields must be set
 * before the section is counted or bound, because those methods read them directly.
 */
package app.rensatec;

import app.model.DiseaseType;
import app.model.ReportSummary;
import app.model.SymptomType;
import app.model2.AppUtils;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import app.section.PlainViewHolder;
import app.section.ListSection;
import app.text.StringUtils;

import android.content.Context;
import android.view.View;

import com.ralravik.eclass.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class RecordAdapter extends ListSection {
    public Context context;
    public ArrayList records;
    public int year;

    public RecordAdapter(int i, int i2, int i3) {
        super(i, i2, i3);
    }

    @Override
    public final int getContentCount() {
        return this.records.size();
    }

    @Override
    public final ViewHolder createFooterHolder(View view) {
        return new PlainViewHolder(view);
    }

    @Override
    public final ViewHolder createHeaderHolder(View view) {
        return new YearViewHolder(view);
    }

    @Override
    public final ViewHolder createItemHolder(View view) {
        return new SickRecordViewHolder(view);
    }

    @Override
    public final void bindHeader(ViewHolder itemViewHolder) {
        YearViewHolder yearViewHolder = (YearViewHolder) itemViewHolder;
        Calendar.getInstance();
        StringBuilder sb = new StringBuilder();
        // The year number is followed by the localized year suffix string.
        sb.append(this.year);
        sb.append(this.context.getString(R.string.year_chinese_only));
        yearViewHolder.yearTextView.setText(sb.toString());
    }

    @Override
    public final void bindItem(ViewHolder itemViewHolder, int i) {
        SickRecordViewHolder sickRecordViewHolder = (SickRecordViewHolder) itemViewHolder;
        String symptomText = "";
        ReportSummary reportSummary = (ReportSummary) this.records.get(i);
        // startDate is shown in leaveDateTextView and endDate in sickDateTextView below, and a
        // null date shows as empty text.
        String formatDate = formatDate(reportSummary.startDate);
        String formatDate2 = formatDate(reportSummary.endDate);
        ArrayList diseases = reportSummary.details;
        int symptomIndex = 0;
        String diseaseText = symptomText;
        int diseaseIndex = 0;
        // Each disease becomes a line starting with ・, with a newline between lines but none after
        // the last. A key of other shows the entry's own label instead of a looked-up name. For
        // example, one named disease followed by an other labelled X gives ・name, a newline, then
        // ・X.
        while (diseaseIndex < diseases.size()) {
            DiseaseType diseaseType = (DiseaseType) diseases.get(diseaseIndex);
            String diseaseKey = diseaseType.key;
            Context context = this.context;
            String lookupDiseaseName = (diseaseKey.equals("other") ? diseaseType.label : DiseaseType.lookupDiseaseName(context, diseaseKey));
            diseaseText = diseaseText + "・" + lookupDiseaseName;
            if (diseaseIndex < diseases.size() - 1) {
                diseaseText = diseaseText + "\n";
            }
            diseaseIndex++;
        }
        ArrayList symptoms = reportSummary.items;
        // Symptoms follow the same bullet and newline rule, and an empty list leaves the text
        // empty.
        while (symptomIndex < symptoms.size()) {
            SymptomType symptomType = (SymptomType) symptoms.get(symptomIndex);
            String symptomKey = symptomType.key;
            Context context2 = this.context;
            String lookupSymptomName = (symptomKey.equals("other") ? symptomType.label : SymptomType.lookupSymptomName(context2, symptomKey));
            symptomText = symptomText + "・" + lookupSymptomName;
            if (symptomIndex < symptoms.size() - 1) {
                symptomText = symptomText + "\n";
            }
            symptomIndex++;
        }
        sickRecordViewHolder.leaveDateTextView.setText(formatDate);
        sickRecordViewHolder.sickDateTextView.setText(formatDate2);
        sickRecordViewHolder.diseaseTextView.setText(diseaseText);
        sickRecordViewHolder.symptomTextView.setText(symptomText);
    }

    /**
     * Returns empty text for null. With app language en the pattern is MMM d; otherwise it is the
     * month number and the localized month string, then the day number and the localized day
     * string.
     */
    public final String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        return (AppUtils.getAppLanguage().equals("en") ? new SimpleDateFormat("MMM d") : new SimpleDateFormat("M" + this.context.getString(R.string.month) + "d" + this.context.getString(R.string.day))).format(date);
    }
}
