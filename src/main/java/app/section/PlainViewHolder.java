package app.section;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;

/**
 * A holder for a row that binds nothing (section headers, footers and placeholders): it only
 * keeps its view.
 */
public final class PlainViewHolder extends ViewHolder {
    public PlainViewHolder(View view) {
        super(view);
    }
}
