/*
 * Looks up the four text views of one row once, at construction, so the list adapter can fill them
 * on each bind without repeating the lookups.
 */
package app.rensatec;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravik.eclass.R;

/** One sick record row: leave date, sick date, diseases and symptoms. */
public final class SickRecordViewHolder extends RecyclerView.ViewHolder {
    public final TextView leaveDateTextView;
    public final TextView sickDateTextView;
    public final TextView diseaseTextView;
    public final TextView symptomTextView;

    public SickRecordViewHolder(View view) {
        super(view);
        // Each cast assumes the row layout holds that id; a missing id leaves its field null.
        leaveDateTextView = (TextView) view.findViewById(R.id.tv_rensatec_leave_date);
        sickDateTextView = (TextView) view.findViewById(R.id.tv_rensatec_sick_date);
        diseaseTextView = (TextView) view.findViewById(R.id.tv_rensatec_disease);
        symptomTextView = (TextView) view.findViewById(R.id.tv_rensatec_symptom);
    }
}
