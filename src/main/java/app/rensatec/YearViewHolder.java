package app.rensatec;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravik.eclass.R;

/** The year heading of a section of the sick record list. */
public final class YearViewHolder extends RecyclerView.ViewHolder {
    public final TextView yearTextView;

    public YearViewHolder(View view) {
        super(view);
        yearTextView = (TextView) view.findViewById(R.id.tv_rensatec_year);
    }
}
