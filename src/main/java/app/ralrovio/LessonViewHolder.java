/*
 * Holds a lesson row's date, status icon, subject and time views. The constructor only passes the
 * view to RecyclerView, leaving all four fields null.
 */
package app.ralrovio;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class LessonViewHolder extends ViewHolder {
    public TextView dateText;
    public ImageView statusIcon;
    public TextView subjectText;
    public TextView timeText;

    public LessonViewHolder(View view) {
        super(view);
    }
}
