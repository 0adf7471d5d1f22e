package app.groupmessage;

import app.recycler.ItemViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class MemberListViewHolder extends ItemViewHolder {
    public TextView subtitleView;
    public RecyclerView memberRecycler;
    public TextView nameView;

    public MemberListViewHolder(View itemView) {
        super(itemView);
    }
}
