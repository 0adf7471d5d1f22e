/*
 * Backs a ListView of temperature records. getView reuses each row's views through a
 * RecordViewHolder stored as the row's tag, then fills date, time, temperature and rapid-test
 * status from the record at that position. The fragment supplies whether the rapid test applies
 * and the status colours. Each bind sets every view it touches, so a recycled row keeps nothing
 * from its previous record.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravik.eclass.R;

import app.model.TemperatureRecord;
import app.temperature.ApplyTemperatureRecordFragment;
import app.temperature.RecordViewHolder;

import java.util.ArrayList;

/**
 * The student's temperature records: date and time, the temperature, and the rapid antigen test
 * result (RapidTestResult 2 negative, 1 positive, 3 not applicable, anything else not taken).
 * The list is shared with the fragment, which refills it and sets loaded once the server answered.
 */
public final class TemperatureRecordAdapter extends BaseAdapter {
    /**
     * Read on every bind, for hasRapidAntigenTest and for the colour resources of the status text.
     */
    public final ApplyTemperatureRecordFragment fragment;
    public final ArrayList records;
    public boolean loaded;

    public TemperatureRecordAdapter(ApplyTemperatureRecordFragment fragment, ArrayList records) {
        this.fragment = fragment;
        this.records = records;
    }

    @Override
    public int getCount() {
        // The size is read live from the shared list, so a refill shows once the adapter is
        // notified.
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no id of their own, so the position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder;
        // Views are inflated and looked up only for a new row; a recycled row brings its holder
        // back through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.temperature_record_list_item, parent, false);
            holder = new RecordViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.temperature_record_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.temperature_record_title);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.temperature_record_subtitle);
            holder.dateView = (TextView) convertView.findViewById(R.id.temperature_record_date);
            holder.timeView = (TextView) convertView.findViewById(R.id.temperature_record_time);
            holder.statusView = (TextView) convertView.findViewById(R.id.temperature_record_status);
            convertView.setTag(holder);
        } else {
            holder = (RecordViewHolder) convertView.getTag();
        }
        TemperatureRecord record = (TemperatureRecord) records.get(position);
        holder.dateView.setText(record.date);
        holder.timeView.setText(record.time);
        String value = record.temperatureValue;
        // A missing or empty value shows "--"; otherwise the unit is appended, so "36.8" reads
        // "36.8 °C".
        holder.titleView.setText(value == null || value.isEmpty() ? "--" : value + " \u00b0C");
        holder.subtitleView.setText(R.string.temperature_record_rapid_test);
        // The rapid test's line only for a child who takes the rapid antigen test.
        int rapidShown = Boolean.TRUE.equals(fragment.hasRapidAntigenTest) ? View.VISIBLE : View.GONE;
        // A null flag counts as not taking the test. Visibility is set both ways because a
        // recycled row may have been shown or hidden.
        holder.subtitleView.setVisibility(rapidShown);
        holder.statusView.setVisibility(rapidShown);
        switch (record.rapidStatus) {
            case 1:
                holder.statusView.setText(R.string.apply_temperature_rapid_positiveText);
                // Opaque red in ARGB. The text colour is set in every branch, because a row reused
                // after a positive result would otherwise stay red.
                holder.statusView.setTextColor(0xFFFF0000);
                break;
            case 2:
                holder.statusView.setText(R.string.apply_temperature_rapid_negativeText);
                holder.statusView.setTextColor(fragment.getResources().getColor(R.color.eTemperature_negative_text));
                break;
            case 3:
                holder.statusView.setText(R.string.apply_temperature_rapid_not_applicable);
                holder.statusView.setTextColor(fragment.getResources().getColor(R.color.eTemperature_not_applicable_text));
                break;
            default:
                holder.statusView.setText("--");
                holder.statusView.setTextColor(0xFF000000);
                break;
        }
        return convertView;
    }
}
