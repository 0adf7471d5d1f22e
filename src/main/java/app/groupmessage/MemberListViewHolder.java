/*
 * Holds one member list row's name, subtitle and nested RecyclerView; the constructor leaves all
 * three null for the creating code to fill.
 */
package app.groupmessage;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class MemberListViewHolder extends ViewHolder {
    public TextView subtitleView;
    public RecyclerView memberRecycler;
    public TextView nameView;

    public MemberListViewHolder(View itemView) {
        super(itemView);
    }
}
